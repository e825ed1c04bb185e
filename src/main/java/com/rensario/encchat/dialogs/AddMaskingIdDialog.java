/*
 * Asks for a masking ID in a text dialog and looks up the matching contact on the server.
 * InputTextDialog builds the dialog and calls initObjects, and updateButtons copies the typed text
 * into inputText. On the Add button, onAddClick shows a loading screen and runs fetchContact on a
 * pool thread. It then hands the first ACCOUNT entry, or null, to onContactFetched, which
 * subclasses override.
 */
package com.rensario.encchat.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Button;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AddMaskingIdDialog extends InputTextDialog {
    private String maskingIdArg;
    public String maskingId;

    public String inputText;
    public Button addButton;
    public Context context;
    public AppPreferences sessionManager;
    public String requestTemplate;
    public String requestUrl;

    /**
     * Stores the ID under "MaskingID" for initObjects to read back, and shows the dialog at once,
     * so constructing it is enough to display it.
     */
    public AddMaskingIdDialog(String maskingIdArg, FragmentManager fragmentManager, String tag) {
        Bundle args = new Bundle();
        args.putString("MaskingID", maskingIdArg);
        setArguments(args);
        show(fragmentManager, tag);
    }

    @Override
    public void saveInputState(Bundle outState) {
        // Saved under the same "DefaultText" key that initObjects reads, so the typed text comes
        // back as the default after recreation.
        outState.putString("DefaultText", input.getText().toString());
    }

    @Override
    public void onAddClick() {
        // The lookup runs on a background thread while the loading screen is shown, and the result
        // comes back on the UI thread. Any exception leaves contactJsonObject null.
        final LoadingScreen syncScreen = new LoadingScreen(getActivity());
        syncScreen.enableCancel();
        syncScreen.showDialog();
        // Captured now because OkClickListener dismisses the dialog right after this method
        // returns, and the runnables below still need the host activity.
        final Activity activity = getActivity();
        BackgroundExecutor.submitToPool(new Runnable() {
            public void run() {
                JSONObject contactJsonObject = null;
                try {
                    contactJsonObject = fetchContact();
                    AppLogger.logInfo("AddMaskingIdDialog","onAddClick:contactJsonObject:"+contactJsonObject);
                } catch ( Exception e) {
                    AppLogger.logError("AddMaskingIdDialog","onAddClick:e:"+e);
                }
                final JSONObject fetched = contactJsonObject;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        syncScreen.dismissDialog();
                        onContactFetched(fetched,inputText);
                    }
                });
            }
        });
    }

    /**
     * Subclass hook, run on the UI thread. jsonObject is null when the server reports an error,
     * when the ACCOUNT array is empty, or when a step throws. maskingId is inputText at that
     * moment.
     */
    public void onContactFetched(JSONObject jsonObject,String maskingId){
        // to be overriden
    }

    @Override
    public void initObjects(Bundle savedInstanceState) {
        // fetchContact later uses this application context from a background thread, after the
        // dialog may be gone.
        context = getSherlockActivity().getApplicationContext();
        AppLogger.logInfo("AddMaskingIdDialog","initObjects:"+context);
        sessionManager = AppPreferences.initInstance(context);
        maskingIdArg = getArguments().getString("MaskingID");
        // With no saved state the text starts empty, and InputTextDialog places the cursor after
        // whatever text is set here.
        defaultText = savedInstanceState != null ?
                savedInstanceState.getString("DefaultText") : "";
        title = String.format("Add Contact Using Masking ID");
    }

    @Override
    public void updateButtons() {
        // inputText is refreshed only here, so fetchContact posts the text as of the last
        // updateButtons call.
        inputText = input.getText().toString();
        addButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        cancelButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        addButton.setText(getResources().getString(R.string.button_add_content));
        cancelButton.setText(getResources().getString(R.string.button_cancel_content));
        if (addButton != null) {
            // Add is enabled only when the trimmed text is non-empty, so "   " keeps it disabled.
            if (inputText.trim().length() == 0) {
                addButton.setEnabled(false);
                cancelButton.setEnabled(true);
            } else {
                addButton.setEnabled(true);
                cancelButton.setEnabled(false);
            }
        }
    }


    /**
     * Blocking network call, so it is run from the background runnable in onAddClick. It returns
     * the first ACCOUNT object of the response, or null.
     */
    public JSONObject fetchContact(){

        // Each placeholder is replaced literally: with inputText "abc" the query ends
        // "&MASKING_ID=abc".
        requestTemplate = "JID=[JID]&TOKEN=[JC_TOKEN]&MASKING_ID=[MASKING_ID]";
        requestTemplate = requestTemplate.replace("[JID]",sessionManager.getCountryCode());
        if(inputText != null && inputText.length() > 0){
            maskingId = inputText;
        }else{
            maskingId = "";
        }
        requestTemplate = requestTemplate.replace("[MASKING_ID]",maskingId);

        requestUrl = AppConfig.SEARCH_FRIENDS_URL+requestTemplate;

        CustomHttpClient client = new CustomHttpClient();
        String resultPage = client.postSimple(requestUrl,
                "[JC_TOKEN]", context);
        AppLogger.logInfo("AddMaskingIdDialog","getContactMaskingId:resultPage:"+resultPage);
        JsonResultHandler handler = new JsonResultHandler(resultPage);
        if(handler.hasError()){
            AppLogger.logInfo("AddMaskingIdDialog","AddMaskingIdDialog: having issues");
        }else{
            try {
                JSONArray jArr = handler.getJsonArray("ACCOUNT");
                AppLogger.logInfo("AddMaskingIdDialog","--> jArr:"+jArr+":"+jArr.length());
                // Only the first account is used, and any later entries are ignored.
                if(jArr != null && jArr.length() > 0){
                    JSONObject jsonObject = jArr.getJSONObject(0);
                    AppLogger.logInfo("AddMaskingIdDialog","--> jArr:"+jsonObject);

                    return jsonObject;
                }
            } catch ( Exception e) {
                // A parse failure is logged and falls through to return null.
                AppLogger.logError("AddMaskingIdDialog","getContactMaskingId:e:"+e);
            }
        }
        return null;
    }

}
