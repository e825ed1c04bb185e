/*
 * No-op click handler for the upgrade dialog's negative button.
 */
package enc.dallas.edition;

import android.content.DialogInterface;

final class UpgradeCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
