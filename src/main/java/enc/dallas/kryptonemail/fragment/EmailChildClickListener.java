package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import enc.dallas.kryptonemail.model.MessageHeader;

class EmailChildClickListener implements ExpandableListView.OnChildClickListener {

    final ReceiveEmailFragment fragment;

    EmailChildClickListener(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    //Function to perform action(read/view email) when tap on an email item
    public boolean onChildClick(ExpandableListView expandList, View selectedView,
                                final int groupPos, int childPos, long id) {
        //Get email id
        MessageHeader email = (MessageHeader) fragment.emailListAdapter.getChild(groupPos, childPos);
        // Drafts, matched case-insensitively on getReplyTo(), reopen in compose by id. Every other
        // message opens in the detail view.
        int emailID = email.getMessageNumber();

        // Check current folder and open compose draft

        if (email.getReplyTo().equalsIgnoreCase("Drafts")) {
            fragment.openComposeDraft(emailID);
        } else {
            // Load message detail
            fragment.openMessageDetail(emailID);
        }

        // Returning true marks the click as consumed.
        return true;
    }

}
