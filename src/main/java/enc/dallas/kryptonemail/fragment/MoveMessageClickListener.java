/*
 * Opens MoveMessageFragment for the messages currently selected in the list, passing the account
 * address and the selected ids.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class MoveMessageClickListener implements View.OnClickListener {

    final ReceiveEmailFragment fragment;

    MoveMessageClickListener(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ArrayList<String> selectedEmails = fragment.emailListAdapter.getSelectedIds();

        // Open move message screen
        Intent moveMsg = new Intent(fragment.getActivity(), MoveMessageFragment.class);
        moveMsg.putExtra("email", fragment.emailAddress);
        // The keys "email" and "list_email" carry the data; an empty selection still opens the
        // screen, with whatever list getSelectedIds returned.
        moveMsg.putStringArrayListExtra("list_email", selectedEmails);
        fragment.startActivity(moveMsg);
    }

}
