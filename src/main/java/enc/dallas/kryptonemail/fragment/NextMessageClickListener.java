/*
 * Shows the message after the current one in fragment.allMessageIds; at the end of the list it
 * shows the current message again.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class NextMessageClickListener implements View.OnClickListener {
  final MessageDetailFragment fragment;

  NextMessageClickListener(MessageDetailFragment fragment) {
     this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    if (this.fragment.allMessageIds == null)
      return;
    int currentIndex = this.fragment.allMessageIds.indexOf(String.valueOf(this.fragment.currentId));
    int nextId = this.fragment.currentId;
    // With ids ["4","9","12"] and current 9, the next is 12. If the current id is missing, indexOf
    // gives -1 and the first id is shown.
    if (currentIndex < this.fragment.allMessageIds.size() - 1)
       nextId = Integer.valueOf(this.fragment.allMessageIds.get(currentIndex + 1)).intValue();
    fragment.showMessage(nextId);
  }
}
