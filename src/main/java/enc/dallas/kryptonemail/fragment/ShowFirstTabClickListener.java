/*
 * Selects the message tab: it is highlighted in color_3093d5, the attachments tab turns
 * color_e6e6e6, and of the three body views only the web view stays visible.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

import com.rensario.encchat.app.R;

class ShowFirstTabClickListener implements View.OnClickListener {
  final MessageDetailFragment fragment;

  ShowFirstTabClickListener(MessageDetailFragment fragment) {
     this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.messageTab.setBackgroundColor(fragment.getResources().getColor(R.color.color_3093d5));
    fragment.attachmentsTab.setBackgroundColor(fragment.getResources().getColor(R.color.color_e6e6e6));
    fragment.webView.setVisibility(View.VISIBLE);
    fragment.webViewScroll.setVisibility(View.GONE);
    fragment.attachmentMessageView.setVisibility(View.GONE);
  }
}
