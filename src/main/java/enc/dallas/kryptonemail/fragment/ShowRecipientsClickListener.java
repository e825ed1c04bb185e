/*
 * Opens an EmailDeleteDialog for the displayed message alone, passing the owner's email and a
 * one-element list holding the current id as a string.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

import java.util.ArrayList;

class ShowRecipientsClickListener implements View.OnClickListener {
  final MessageDetailFragment fragment;

  ShowRecipientsClickListener(MessageDetailFragment fragment) {
     this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    ArrayList<String> selected = new ArrayList<>();
    selected.add(String.valueOf(this.fragment.currentId));
    new EmailDeleteDialog(this.fragment, this.fragment.ownerEmail, selected).show();
  }
}
