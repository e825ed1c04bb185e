/*
 * Opens an app-store details page for a package through a view intent started from the application
 * object; openStore and openProStore both target the pro package.
 */
package enc.dallas.edition;

import android.content.Intent;
import android.net.Uri;

import com.rensario.encchat.app.KryptoApplication;

public class StoreLinks {
    public static void openProStore() {
        openMarket("com.example.messenger.app");
    }

    private static void openMarket(String packageId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the intent is started from an application context, not from
        // an activity.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        intent.addFlags(flags);
        intent.setData(Uri.parse("market://details?id=" + packageId));
        KryptoApplication.getInstance().startActivity(intent);
    }

    public static void openLiteStore() {
        openMarket("com.example.messenger.applite");
    }

    public static void openStore() {
        openProStore();
    }
}
