/*
 * Shows a cancelable yes/no upgrade prompt built with the app's status dialog builder; yes opens
 * the store through UpgradeConfirmListener, and no does nothing.
 */
package enc.dallas.edition;

import android.app.Activity;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

public class UpgradeDialog {
    public static void show(Activity activity) {
        StatusDialogBuilder dialog = new StatusDialogBuilder(activity, R.style.Theme_Krypto);
        dialog.applyType(100);
        dialog.setCancelable(true);
        dialog.setMessage(R.string.pro_upgrade_dialog_content);
        dialog.setInverseBackgroundForced(true);
        dialog.setPositiveButton(R.string.yes, new UpgradeConfirmListener());
        dialog.setNegativeButton(R.string.no, new UpgradeCancelListener());
        dialog.show();
    }
}
