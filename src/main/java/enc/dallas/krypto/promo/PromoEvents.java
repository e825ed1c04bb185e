/*
 * Keeps the locally stored promo campaign list in sync with the server and decides when to show a
 * promo dialog. Server calls build their URLs by replacing the [JID], [CID] and [CMD] placeholders
 * in configured templates, then post through the app's HTTP client. The list lives in app
 * preferences. Every loadEvents call drops campaigns whose date range has passed or not yet begun
 * and writes the pruned list back, so add, merge, find and remove all work on pruned data. A
 * stored last-shown timestamp limits the dialog to once per calendar day.
 */
package enc.dallas.krypto.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.MainActivity;

import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.ActivationStatus;
import enc.dallas.krypto.activation.ActivationUtility;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoEvents {

    public static final String promoEventName = "PromoEvent";

    public static final String dialogShownKey = "DIALOG_SHOWN";
    public static final String extendTrialKey = "Bundle_Extend_Trial";
    /**
     * These are the status codes sendEventCommand passes through; every other server code, and a
     * missing response, collapse to errorCode.
     */
    public static final int expiredCode = 5;
    public static final int notFreeTrialCode = 9205;
    public static final int errorCode = -5073485;
    public static final int okCode = 1000;
    private final String tag = PromoEvents.class.getSimpleName();

    private String fillCidAndJid(String template, int campaignId, String jid) {
        return template.replace("[JID]", jid).replace("[CID]", String.valueOf(campaignId));
    }

    private String fillJid(String template, String jid) {
        return template.replace("[JID]", jid);
    }

    private String fillJidCidCmd(String template, String jid, int campaignId, String commandType) {
        return template.replace("[JID]", jid).replace("[CID]", String.valueOf(campaignId)).replace("[CMD]", commandType);
    }

    private void logPromo(String message) {
        AppLogger.logDebug(tag, "promo event: " + message);
    }

    private void logEventList(String message, ArrayList<PromoCampaign> list) {
        Gson gson = new Gson();
        AppLogger.logDebug(tag, message + " : " + gson.toJson(list));
    }

    private void logEvents(ArrayList<PromoCampaign> promoCampaigns) {
        Gson gson = new Gson();
        AppLogger.logDebug(tag, "promo events: " + gson.toJson(promoCampaigns));
    }

    /**
     * Matches by campaign id, not by object identity, so a re-fetched copy of a stored campaign
     * counts as present.
     */
    private boolean containsEvent(ArrayList<PromoCampaign> events, PromoCampaign event) {
        for (PromoCampaign c : events) {
            if (c.getCampaignId() == event.getCampaignId())
                return true;
        }
        return false;
    }

    private boolean isShownToday(Context context) {
        long lastShown = getLastShownMillis(context);
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.setTimeInMillis(lastShown);
        Calendar nowCalendar = Calendar.getInstance();
        // Compares day of year and year in the device's default calendar, so any earlier time on
        // the same local date counts; a stored 0 lands on a long-past day and reads as not shown.
        return nowCalendar.get(Calendar.DAY_OF_YEAR) == lastCalendar.get(Calendar.DAY_OF_YEAR) && nowCalendar.get(Calendar.YEAR) == lastCalendar.get(Calendar.YEAR);
    }

    private long getLastShownMillis(Context context) {
        return AppPreferences.initInstance(context.getApplicationContext()).getDialogShown();
    }

    public int getEventCount(Context context) {
        return loadEvents(context.getApplicationContext()).size();
    }

    public int sendEventCommand(Context context, int campaignId, String commandType) {
        String url = fillJidCidCmd(AppConfig.EV_FEEDBACK_URL, ChatService.getCurrentJid(context), campaignId, commandType);
        String result = new CustomHttpClient().postSimple(url, "[TOKEN]", context);
        // Starts as errorCode, so a null response reports failure; a parsed response is narrowed
        // by the switch below.
        int statusCode = errorCode;
        if (result != null) {
            JsonResultHandler resultHandler = new JsonResultHandler(result);
            resultHandler.hasError();
            statusCode = resultHandler.getStatusCode();
            switch (statusCode) {
                case okCode:
                case notFreeTrialCode:
                case expiredCode:
                    break;
                default:
                    statusCode = errorCode;
            }
        }
        return statusCode;
    }

    /**
     * Returns EMPTY when the request fails, the server reports an error or CAMPAIGN is absent; a
     * malformed CAMPAIGN also yields EMPTY through parse.
     */
    public PromoCampaign fetchCampaign(int campaignId, Context context) {
        String url = fillCidAndJid(AppConfig.EV_DETAILS_URL, campaignId, ChatService.getCurrentJid(context));
        String result = new CustomHttpClient().postSimple(url, "[TOKEN]", context);
        if (result != null) {
            JsonResultHandler resultHandler = new JsonResultHandler(result);
            if (!resultHandler.hasError()) {
                JSONObject campaign = resultHandler.getJsonObject("CAMPAIGN");
                if (campaign != null) {
                    return PromoCampaign.parse(campaign.toString());
                }
            }
        }
        return PromoCampaign.EMPTY;
    }

    public void showPromoDialog(Activity activity) {
        showPromoDialogWithListener(activity, null);
    }

    public void showPromoDialogWithListener(final Activity activity, final PromoListener listener) {
        // Does nothing unless IS_FIRST_RUN is set and no dialog was shown today, and with no
        // stored campaigns no dialog appears. The dialog is built on the activity's UI thread,
        // where Android views must be created.
        if (AppConfig.IS_FIRST_RUN && !isShownToday(activity)) {
            final ArrayList<PromoCampaign> list = this.loadEvents(activity);
            // Exactly one campaign gets a SINGLE dialog with its offer; two or more get a MULTI
            // dialog that carries none of them.
            if (list.size() == 1) {
                activity.runOnUiThread(new SingleEventRunnable(this, activity, list, listener));
            } else if (list.size() > 1) {
                activity.runOnUiThread(new MultiEventRunnable(this, activity, listener));
            }
        }
    }

    public void setLastShownMillis(Context context, long lastShown) {
        AppPreferences.initInstance(context.getApplicationContext()).setDialogShown(lastShown);
    }

    /**
     * Skips a campaign whose id is already stored, then saves the list; the load beforehand also
     * prunes out-of-range entries.
     */
    public void addEvent(PromoCampaign event, Context context) {
        ArrayList<PromoCampaign> promoEvents = loadEvents(context);
        if (!containsEvent(promoEvents, event)) {
            promoEvents.add(event);
        }
        logEvents(promoEvents);
        saveEvents(promoEvents, context);
    }

    public void saveEvents(ArrayList<PromoCampaign> promoEvents, Context context) {
        AppPreferences pref = AppPreferences.initInstance(context.getApplicationContext());
        logEvents(promoEvents);
        pref.savePromoEvents(promoEvents);
    }

    public PromoCampaign findEvent(int campaignId, Context context) {
        ArrayList<PromoCampaign> promoEvents = loadEvents(context);
        for (PromoCampaign event : promoEvents) {
            if (event.getCampaignId() == campaignId) {
                return event;
            }
        }
        return PromoCampaign.EMPTY;
    }

    /**
     * Sets RESULT_OK before finishing, so the calling activity's result callback sees success.
     */
    public void finishWithResult(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    /**
     * Adds only fresh campaigns with unseen ids; stored entries keep their existing copies even if
     * the server changed their details.
     */
    public void mergeEvents(ArrayList<PromoCampaign> freshEvents, Context context) {
        ArrayList<PromoCampaign> promoEvents = loadEvents(context);
        for (PromoCampaign event : freshEvents) {
            if (!containsEvent(promoEvents, event)) {
                promoEvents.add(event);
            }
        }
        logEvents(promoEvents);
        saveEvents(promoEvents, context);
    }

    /**
     * Replaces the stored list with the server list rather than merging, so campaigns the server
     * no longer returns are dropped, and a failed request, which yields an empty list, clears the
     * stored campaigns. A fetched list longer than the stored one is taken as a new campaign and
     * resets the last-shown time to 0, so the dialog can show again today. Returns true only when
     * the server list is non-empty.
     */
    public boolean syncEvents(Context context) {
        if (AppConfig.IS_FIRST_RUN) {
            ArrayList<PromoCampaign> events = fetchEvents(context);
            ArrayList<PromoCampaign> promoEvents = this.loadEvents(context);
            //check new campaign
            if (events.size() > promoEvents.size()) {
                this.setLastShownMillis(context, 0);
            }
            this.saveEvents(events, context);
            if (events.size() > 0) return true;
        }

        return false;
    }

    /**
     * Campaigns with extraDays of zero or less are dropped, including EMPTY entries from failed
     * parses; any request or response failure returns an empty list.
     */
    public ArrayList<PromoCampaign> fetchEvents(Context context) {
        String url = fillJid(AppConfig.EV_LIST_URL, ChatService.getCurrentJid(context));
        String result = new CustomHttpClient().postSimple(url, "[TOKEN]", context);
        ArrayList<PromoCampaign> returnList;
        if (result != null) {
            JsonResultHandler resultHandler = new JsonResultHandler(result);
            if (!resultHandler.hasError()) {
                JSONArray rawCampaigns = resultHandler.getJsonArray("CAMPAIGNS");
                if (rawCampaigns != null) {
                    logPromo("result events from server: " + rawCampaigns.toString());
                    returnList = PromoCampaign.parseList(rawCampaigns.toString());
                    //clean list before return
                    ArrayList<PromoCampaign> eventToRemove = new ArrayList<PromoCampaign>();
                    for (PromoCampaign event : returnList) {
                        if (event.getExtraDays() <= 0) {
                            eventToRemove.add(event);
                        }
                    }
                    // removeAll matches by equals, which PromoCampaign does not override, so it
                    // relies on the removed items being the same objects taken from this list.
                    returnList.removeAll(eventToRemove);
                    logEventList("list event after clean ", returnList);
                    return returnList;
                }
            }
        }
        logPromo("result events from server: " + "EMPTY");
        return new ArrayList<PromoCampaign>();
    }

    public void openTrialExtension(Activity activity) {
        Intent activationActivity = new Intent(activity, MainActivity.class);
        activationActivity.putExtra(extendTrialKey, true);
        // Opens the main screen with the extend-trial flag set and expects a result back in the
        // calling activity.
        activity.startActivityForResult(activationActivity, 2017);
    }

    /**
     * Removes only the first entry with this id, and saves only when something was removed;
     * returns false if the id is not stored.
     */
    public boolean removeEvent(int campaignId, Context context) {
        ArrayList<PromoCampaign> promoEvents = loadEvents(context);
        int eventIndex = -1;
        for (int i = 0; i < promoEvents.size(); i++) {
            if (promoEvents.get(i).getCampaignId() == campaignId) {
                eventIndex = i;
                break;
            }
        }
        if (eventIndex >= 0) {
            promoEvents.remove(eventIndex);
            saveEvents(promoEvents, context);
            logEvents(promoEvents);
            return true;
        }
        return false;
    }

    /**
     * Loading has a side effect: out-of-range campaigns are removed and the pruned list is saved
     * at once.
     */
    public ArrayList<PromoCampaign> loadEvents(Context context) {
        AppPreferences pref = AppPreferences.initInstance(context.getApplicationContext());
        logEvents(pref.getPromoEvents());
        ArrayList<PromoCampaign> promoCampaigns = pref.getPromoEvents();
        ArrayList<PromoCampaign> removeList = new ArrayList<PromoCampaign>();
        for (PromoCampaign camp : promoCampaigns) {
            if (camp.isOutOfRange()) {
                removeList.add(camp);
            }
        }

        if (removeList.size() > 0) {
            promoCampaigns.removeAll(removeList);
            this.saveEvents(promoCampaigns, context);
        }
        return promoCampaigns;
    }

    /**
     * Clearing works by saving an empty list, which replaces whatever was stored.
     */
    public void clearEvents(Context context) {
        saveEvents(new ArrayList<PromoCampaign>(), context);
    }

    public boolean isExpired(Context context) {
        // True only when the offline status check returns NOK_EXPIRED; any other status counts as
        // not expired.
        return new ActivationUtility(context.getApplicationContext()).checkOfflineStatus() == ActivationStatus.NOK_EXPIRED;
    }

    public boolean isActivationPending(Context context) {
        AccountStatus accountStatus = AccountStatus.loadFromPreferences(context);
        String transactionId = accountStatus.getTransactionMethodId();
        // Compares case-insensitively against the protocol version constant; a null transaction id
        // gives false.
        if (AccountStatus.protocolVersion.equalsIgnoreCase(transactionId)) {
            return true;
        }
        return false;
    }
}
