/*
 * Background search that searchContact starts after showing progress: it looks up the masking ID,
 * stores the result in selectedContact, then hides progress and refreshes the view.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.settings.AppSettings;

class SearchContactTask implements Runnable {
    private final MaskingIdFragment fragment;
    private final String maskingId;

    SearchContactTask(MaskingIdFragment maskingIdFragment, String maskingId) {
        this.fragment = maskingIdFragment;
        this.maskingId = maskingId;
    }

    @Override
    public void run() {
        // Entering your own ID, compared without case, only clears the no-result message and
        // progress and leaves selectedContact as it was.
        if (AppSettings.getActivationKey().equalsIgnoreCase(maskingId)) {
            fragment.hideNoResult();
            fragment.hideProgress();
        } else {
            fragment.selectedContact = fragment.lookupContact(maskingId);

            // The UI updates are skipped when the activity has died during the network lookup.
            if (Validator.isActivityAlive(fragment.activity)) {
                fragment.hideProgress();
                fragment.refreshContact(fragment.selectedContact);
            }
        }
    }
}
