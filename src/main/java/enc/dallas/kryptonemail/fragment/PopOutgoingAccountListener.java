/*
 * Only onAccountUpdate acts: ACCOUNT_UPDATED opens the account options, ADDED_ACCOUNT and other
 * events do nothing, and every onAccountEvent call is ignored.
 */
package enc.dallas.kryptonemail.fragment;

import enc.dallas.kryptonemail.account.AccountEvent;
import enc.dallas.kryptonemail.account.AccountListener;

class PopOutgoingAccountListener implements AccountListener {

    final PopOutgoingFragment fragment;

    PopOutgoingAccountListener(PopOutgoingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAccountUpdate(AccountEvent event) {
        switch (event) {
            case ACCOUNT_UPDATED:
                fragment.openAccountOptions();
                break;
            // Handled as a no-op, the same as any unlisted event.
            case ADDED_ACCOUNT:
                break;
        }
    }

    @Override
    public void onAccountEvent(AccountEvent event) {
    }

}
