/*
 * Positive-button handler for the upgrade dialog; it opens the store listing through StoreLinks.
 */
package enc.dallas.edition;

import android.content.DialogInterface;

final class UpgradeConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        StoreLinks.openStore();
    }
}
