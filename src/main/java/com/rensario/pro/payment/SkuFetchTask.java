/*
 * Loads the purchasable Sku list in the background and hands it to the activity. doInBackground
 * calls ServerApi.requestRoomList, checks the reply with JsonResultHandler, and parses the DATA
 * array with Sku.fromJsonArray. onPostExecute then passes the array to showItems on the UI thread.
 */
package com.rensario.pro.payment;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.Validator;

class SkuFetchTask extends AsyncTask<Integer, Integer, Sku[]> {
    final Activation_IAP activity;

    public SkuFetchTask(Activation_IAP value, Context context) {
        this.activity = value;
    }

    @Override
    protected Sku[] doInBackground(Integer... params) {
        publishProgress( new Integer[]{0});
        String result = ServerApi.requestRoomList(activity.getApplicationContext());
        // Stays null when the request returns null, when the handler reports an error, or when
        // parsing throws; showItems then receives null.
        Sku[] listItem = null;
        if (result != null) {
            JsonResultHandler jzHandler = new JsonResultHandler(result);
            AppLogger.logInfo("Activation_IAP", "GetPurchaseList:jzHandler:" + jzHandler.hasError());
            AppLogger.logInfo("Activation_IAP", "GetPurchaseList:result:" + result);
            if (!jzHandler.hasError()) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    listItem = Sku.fromJsonArray(jObj.getJSONArray("DATA"));
                    AppLogger.logInfo("Activation_IAP", "doInBackground:GetPruchaseList:jObj:" + jObj);
                } catch (Exception e) {
                    AppLogger.logError("Activation_IAP", "doInBackground:e:" + e);
                }
            } else if (Validator.isActivityAlive(this.activity)) {
                this.activity.runOnUiThread(new NoConnectionRunnable(this));
            }
        }
        return listItem;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Sku[] skuList) {
        this.activity.showItems(skuList);
    }
}
