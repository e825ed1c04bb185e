/*
 * Selects the attachments tab by swapping the two tab colours and hiding the web view; readable
 * messages then show webViewScroll, others show attachmentMessageView.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

import com.rensario.encchat.app.R;

class ShowSecondTabClickListener implements View.OnClickListener {
  final MessageDetailFragment fragment;

  ShowSecondTabClickListener(MessageDetailFragment fragment) {
     this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.messageTab.setBackgroundColor(fragment.getResources().getColor(R.color.color_e6e6e6));
    fragment.attachmentsTab.setBackgroundColor(fragment.getResources().getColor(R.color.color_3093d5));
    fragment.webView.setVisibility(View.GONE);
    if (fragment.isReadable()) {
      fragment.attachmentMessageView.setVisibility(View.GONE);
      fragment.webViewScroll.setVisibility(View.VISIBLE);
    } else {
      fragment.attachmentMessageView.setVisibility(View.VISIBLE);
      fragment.webViewScroll.setVisibility(View.GONE);
    }
  }
}
