/*
 * Background lookup of the entered number. In secure mode it asks ServerApi for MSISDN info;
 * otherwise ContactProfileHelper checks for a duplicate. An error result or no network shows an
 * info dialog and stops. A result without EXIST 1 and without status 8115 goes straight on through
 * ResetNumberListener; otherwise ShowDialogRunnable shows the number-used dialog. Both run on the
 * UI thread.
 */
package com.rensario.encchat.contact2;


import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.R;

class VerificationThread extends Thread
{
    final PhoneNumberEntryFragment owner;

    VerificationThread(PhoneNumberEntryFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        // owner.phoneNumber is read once here, already holding the dialing-code digits and the
        // typed number.
        String jsonStr = AppConfig.IS_SECURE_MODE ? ServerApi.requestMsisdnInfo(owner.getActivity().getApplicationContext(), owner.phoneNumber.toString()) : ContactProfileHelper.checkDuplicatePhoneNumber(owner.getSherlockActivity(), owner.phoneNumber.toString());
        try
        {
            JsonResultHandler jsonResultHandler = new JsonResultHandler(jsonStr);
            if (jsonResultHandler.hasError())
            {
                Validator.showInfoDialog(owner.activity, R.string.has_connection_message);
                return;
            }
            if ((jsonResultHandler.hasError()) || (jsonResultHandler.getBoolean("EXIST")));
            // If the fragment has been detached, getActivity is null and the thread ends without
            // further action.
            if (owner.getActivity() != null)
            {
                if (!Validator.isNetworkConnected(owner.getActivity()))
                {
                    Validator.showInfoDialog(owner.activity, R.string.no_connection_message);
                    return;
                }
                // The API answers EXIST as 1 (in use) or 0. A free number goes on as "keep this
                // number" does: the code screen, and the code by SMS.
                if (jsonResultHandler.getJson().optInt("EXIST") != 1 && jsonResultHandler.getStatusCode() != 8115)
                {
                    // ResetNumberListener uses neither argument, so a null dialog and 0 are
                    // passed.
                    owner.getActivity().runOnUiThread(() -> new ResetNumberListener(owner).onClick(null, 0));
                    return;
                }
                owner.getActivity().runOnUiThread(new ShowDialogRunnable(this));
            }
        }
        catch (Exception e)
        {
            // Any exception while parsing or handling the result ends the thread without a
            // message.
            return;
        }
    }
}
