/*
 * Reacts to account events for EmailSetupFragment. An added or updated account moves setup on to
 * its next step, and USE_NEW_EMAIL closes the screen. Any other event is ignored, and
 * onAccountUpdate does nothing.
 */
package enc.dallas.kryptonemail.fragment;

import enc.dallas.kryptonemail.account.AccountEvent;
import enc.dallas.kryptonemail.account.AccountListener;

class AccountChangeListener implements AccountListener {
    final EmailSetupFragment fragment;

    AccountChangeListener(EmailSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAccountUpdate(AccountEvent event) {

    }

    @Override
    public void onAccountEvent(AccountEvent event) {
        switch (event) {
            case ACCOUNT_UPDATED:
            case ADDED_ACCOUNT:
                fragment.openNextStep();
                break;
            case USE_NEW_EMAIL:
                fragment.finish();
            default:
                break;
        }
    }
}
