/*
 * For an Inbox view only, sets the action bar title to the folder name plus the account's unread
 * count, e.g. 3 unread gives "Inbox (3)" and 0 gives "Inbox".
 */
package enc.dallas.kryptonemail.fragment;

/**
 * Set title for the current instance of inbox fragment to
 * contain unread message count.
 */
class InboxTitleUpdater implements Runnable {

    final ReceiveEmailFragment fragment;

    InboxTitleUpdater(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (fragment.folderName.equalsIgnoreCase("Inbox")) {
            int unreadCount = fragment.emailDatabase.countUnreadMessages(fragment.folderName, fragment.accountId);
            String title = fragment.folderName;
            if (unreadCount > 0) {
                title = fragment.folderName + " (" + String.valueOf(unreadCount) + ")";
            }
            
            // The title is computed first but applied only while the fragment is visible.
            if (fragment.isVisible()) {
                fragment.getHostActivity().getSupportActionBar().setTitle(title);
            }
        }
    }

}
