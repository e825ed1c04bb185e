package com.rensario.encchat.ui.screen;

import com.rensario.encchat.model.contact.Contact;

/**
 * Blocks one contact. The list is refreshed before the result is reported, so it is current on
 * both outcomes.
 */
class BlockCheckTask implements Runnable {
    final /* synthetic */ SingleSelection this$0;
    final /* synthetic */ Contact val$user;

    BlockCheckTask(SingleSelection singleSelection, Contact contact) {
        this.this$0 = singleSelection;
        this.val$user = contact;
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean isBlocked;
        isBlocked = BlockScreen.blockUser(this.val$user, this.this$0);
        this.this$0.runOnUiThread(new SelectionRefreshRunnable(this.this$0));
        if (isBlocked) {
            this.this$0.returnSelectedContact(this.val$user);
        } else {
            // A false result from blockUser shows the connection message instead of the success
            // path.
            this.this$0.showHasConnectionMessage(this.this$0);
        }
    }
}
