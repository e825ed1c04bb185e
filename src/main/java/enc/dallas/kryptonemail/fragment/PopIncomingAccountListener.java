/*
 * Reacts to account events during incoming-server setup. An updated or newly added account moves
 * on to outgoing setup, USE_NEW_EMAIL closes the fragment, and any other event is ignored.
 */
package enc.dallas.kryptonemail.fragment;

import enc.dallas.kryptonemail.account.AccountEvent;
import enc.dallas.kryptonemail.account.AccountListener;

class PopIncomingAccountListener implements AccountListener {

    final PopIncomingFragment fragment;

    PopIncomingAccountListener(PopIncomingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Updates arriving here are ignored; only onAccountEvent acts.
     */
    @Override
    public void onAccountUpdate(AccountEvent event) {
    }

    @Override
    public void onAccountEvent(AccountEvent event) {
        switch (event) {
            case ACCOUNT_UPDATED:
                fragment.startOutgoingSetup();
                break;
            case ADDED_ACCOUNT:
                fragment.startOutgoingSetup();
                break;
            case USE_NEW_EMAIL:
                fragment.finish();
                break;
        }
    }

}
