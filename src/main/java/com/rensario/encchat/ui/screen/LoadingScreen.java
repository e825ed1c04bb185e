/*
 * Wraps a themed ProgressDialog that has a default loading message. Exceptions thrown while
 * building, showing or dismissing it are logged instead of reaching the caller.
 */
package com.rensario.encchat.ui.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;

public class LoadingScreen {
    public static final String TAG = "CustomLoadingScreen";

    private ProgressDialog progressDialog;

    /**
     * Passes -1 as the message id, which selects R.string.loading_text. It also sets no title, so
     * the title id 0 is never read.
     */
    public LoadingScreen(Context myContext) {
        this(myContext, -1, false, 0);
    }

    public LoadingScreen(Context myContext, int id) {
        this(myContext, id, false, 0);
    }

    public LoadingScreen(Context myContext, int id, boolean hasTitle, int idTitle) {
        try {
            // A failure while building is only logged. If the dialog itself was not created, the
            // field stays null, which dismissDialog checks for.
            progressDialog = new ProgressDialog(new ContextThemeWrapper(myContext, R.style.Theme_Krypto));

            if (hasTitle) {
                progressDialog.setTitle(myContext.getResources().getText(idTitle));
            }

            progressDialog.setMessage(myContext.getResources().getText(id == -1 ? R.string.loading_text : id));
            // Dialogs start non-cancelable; enableCancel or setCancelable changes that.
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            AppLogger.logError(TAG, "begin:e: " + e.toString());
        }
    }

    /**
     * Reached through LoadingScreenCancelListener when the user cancels the dialog after
     * enableCancel; the body here is empty.
     */
    public void onCancelled(){
    }

    public void setCancelable(boolean flag){
        progressDialog.setCancelable(flag);
    }

   public void disableCancelOnTouchOutside(){
       progressDialog.setCanceledOnTouchOutside(false);
   }

    public void enableCancel() {
        progressDialog.setCancelable(true);

        // Cancel events go through LoadingScreenCancelListener to onCancelled.
        progressDialog.setOnCancelListener(new LoadingScreenCancelListener(this));
    }

    public void showDialog() {
        try {
            progressDialog.show();
        } catch (Exception ex) {
            AppLogger.logError(TAG, "begin:e: " + ex.toString());
        }
    }

    public void dismissDialog() {
        try {
            // Dismissing a null or hidden dialog does nothing, so repeated calls have no further
            // effect.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "end:e: " + e.toString());
        }
    }
}
