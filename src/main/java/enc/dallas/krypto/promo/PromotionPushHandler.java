/*
 * Turns promotion pushes into one app notification. handlePush goes on only when
 * AppConfig.IS_FIRST_RUN is true and the JSON field "mt" equals "not_campaign". After that,
 * PromoEvents.syncEvents must also return true. The "ct" text is then appended to a static line
 * list, and a notification is posted whose inbox style shows every collected line. The list is
 * shared by all instances and is never cleared here, so each new push re-posts the same
 * notification with all lines so far.
 */
package enc.dallas.krypto.promo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows promotion pushes as an inbox-style notification.
 */
public class PromotionPushHandler {

    public static final String notCampaignMode = "not_campaign";
    private static final String TAG = "PromotionPushHandler";

    /**
     * A fixed id, so each notify replaces the earlier notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 90889045;
    /**
     * Static, so lines from all handler instances accumulate for as long as the class stays
     * loaded.
     */
    private static ArrayList<String> lines = new ArrayList<String>();

    private void showNotification(Context ctx, String title, String message) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(ctx, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("MODE", notCampaignMode);
        notificationIntent.putExtras(bundle);

        // The request code is the current time cast to int, and FLAG_UPDATE_CURRENT replaces
        // extras on any matching pending intent.
        PendingIntent pIntent = PendingIntent.getActivity(ctx, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx);
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(ctx.getResources().getString(R.string.app_name));
        // Adds every collected line in arrival order, including the "..." marker once the cap is
        // reached.
        for (int i = 0; i < lines.size(); i++) {
            inboxStyle.addLine(lines.get(i));
        }

        Notification notification = mBuilder.setSmallIcon(R.drawable.icon_chats)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .setStyle(inboxStyle)
                .build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Keeps up to seven real lines, and the eighth call adds "...". From the ninth call on nothing
     * is added, so the list never exceeds eight entries.
     */
    private static void addLine(String str) {
        if (lines.size() < 7) {
            lines.add(str);
        } else if (lines.size() == 7) {
            lines.add("...");
        }
    }

    public void handlePush(Context ctx, String pushPayload) {
        // Pushes are dropped entirely unless IS_FIRST_RUN is true.
        if (!AppConfig.IS_FIRST_RUN) {
            return;
        }
        AppLogger.logDebug(TAG, pushPayload);
        PromoEvents promoEvents = new PromoEvents();
        try {
            final JSONObject jsonInfo = new JSONObject(pushPayload);
            final String campaignMode = jsonInfo.optString("mt");
            // optString returns an empty string for a missing key, so a payload without "mt" never
            // matches. Because of the short circuit, syncEvents runs only when the mode matches.
            if (notCampaignMode.equals(campaignMode) && promoEvents.syncEvents(ctx)) {
                String body = jsonInfo.optString("ct");
                addLine(body);
                showNotification(ctx, ctx.getResources().getString(R.string.app_name), body);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
