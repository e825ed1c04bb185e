/*
 * Shows the message before the current one in fragment.allMessageIds; at the start of the list it
 * shows the current message again.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class PreviousMessageClickListener implements View.OnClickListener {
  final MessageDetailFragment fragment;

  PreviousMessageClickListener(MessageDetailFragment fragment) {
     this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    if (this.fragment.allMessageIds == null)
      return;
    int currentIndex = this.fragment.allMessageIds.indexOf(String.valueOf(this.fragment.currentId));
    int nextId = this.fragment.currentId;
    // With ids ["4","9","12"] and current 9, the previous is 4. A missing id gives -1, so the
    // current message is shown again.
    if (currentIndex > 0)
       nextId = Integer.valueOf(this.fragment.allMessageIds.get(currentIndex - 1)).intValue();
    fragment.showMessage(nextId);
  }
}
