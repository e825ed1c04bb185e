/*
 * Expands the message header: swaps sortDownView for sortUpView, shows the To row and, when the
 * message has a non-empty snippet, the CC row holding that text.
 */
package enc.dallas.kryptonemail.fragment;

import android.text.TextUtils;
import android.view.View;

class ShowDetailClickListener implements View.OnClickListener {
  final MessageDetailFragment fragment;

  ShowDetailClickListener(MessageDetailFragment fragment) {
     this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.sortDownView.setVisibility(View.GONE);
    fragment.toTabLayout.setVisibility(View.VISIBLE);
    // The message is read from the database only if the fragment does not hold it yet; a null
    // result just skips the CC row.
    if (fragment.currentMessage == null) {
       fragment.currentMessage = fragment.database.getMessage(fragment.currentId);
    }
    if ((fragment.currentMessage != null) && (!TextUtils.isEmpty(fragment.currentMessage.getSnippet()))) {
      fragment.ccTabLayout.setVisibility(View.VISIBLE);
      fragment.toCcView.setText(fragment.currentMessage.getSnippet());
    }
    fragment.sortUpView.setVisibility(View.VISIBLE);
  }
}
