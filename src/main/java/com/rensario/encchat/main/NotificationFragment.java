/*
 * Shows the notification list: stored ActionItem entries, followed by one row per stored promo
 * campaign, with an empty-state layout when there are none. reloadNotifications rebuilds both
 * lists from AppPreferences and installs a fresh NotificationAdapter. RefreshReceiver calls it, or
 * calls removeNotification to drop a single promo row. backPressCount, hasPromo, promos and
 * notifications are package-private because BackKeyListener and the adapter read or change them.
 * onCreateView must run before reloadNotifications, since it sets storage and the list views.
 */
package com.rensario.encchat.main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.notification.ActionItem;
import com.rensario.encchat.notification.NotificationProcessor;

import java.util.ArrayList;

import enc.dallas.krypto.promo.PromoCampaign;
import enc.dallas.krypto.promo.PromoEvents;

@SuppressLint("InflateParams")
public class NotificationFragment extends MainFragment {
    ArrayList<ActionItem> notifications;
    ArrayList<PromoCampaign> promos;
    /**
     * Back key events counted by BackKeyListener and set back to 0 by ExitResetRunnable.
     */
    int backPressCount = 0;
    /**
     * Set from PromoEvents.isExpired in onCreateView; while true, the adapter greys out non-promo
     * rows.
     */
    boolean hasPromo = false;
    private NotificationAdapter adapter;
    private AppPreferences storage;
    private ListView listView;
    private RelativeLayout emptyView;
    private View.OnKeyListener keyListener = new BackKeyListener(this);
    private BroadcastReceiver refreshReceiver = new RefreshReceiver(this);

    public static final String REFRESH_NOTIFICATION_ACTION = "RefreshNotificationView";
    public static final String PROMO_ID_EXTRA = "PromoID";

    /**
     * Removes the first campaign and the first list row whose promo id matches. The two lists are
     * searched separately, so a match in one need not exist in the other. For example, id 7 can
     * leave promos while no row changes, and the adapter is notified only when a row goes.
     */
    final synchronized void removeNotification(int promoId) {
        int sourceIndex = -1;
        for (int i = 0; i < promos.size(); i++) {
            PromoCampaign item = promos.get(i);
            if (item.getCampaignId() == promoId) {
                sourceIndex = i;
                break;
            }
        }
        if (sourceIndex > -1) promos.remove(sourceIndex);

        // when no item matches, no row is removed
        int destIndex = -1;
        for (int i = 0; i < notifications.size(); i++) {
            ActionItem item = notifications.get(i);
            if (item.getPromoEventId() == promoId) {
                destIndex = i;
                break;
            }
        }
        if (destIndex > -1) {
            this.notifications.remove(destIndex);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the stored notification list and the promo campaigns, then appends each campaign's
     * display item so promos come last. It picks between the list and the empty view, and replaces
     * the adapter instead of updating the old one.
     */
    final void reloadNotifications() {
        this.notifications = storage.getObjectList("Notification");
        this.promos = storage.getPromoEvents();
        for (PromoCampaign item : promos)
            this.notifications.add(item.toDisplayItem());

        if (notifications != null && notifications.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }
        this.adapter = new NotificationAdapter(this, getActivity(), notifications);
        this.listView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Passes the host activity to PromoEvents.finishWithResult, and does nothing when the fragment
     * has no activity.
     */
    public void markPromosRead() {
        if (activity != null) {
            PromoEvents listener = new PromoEvents();
            listener.finishWithResult(activity);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getSherlockActivity().getSupportActionBar().setDisplayOptions(8, 16);
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
        setHasOptionsMenu(true);
        getSherlockActivity().getSupportActionBar().setTitle(R.string.side_menu_notification_content);

        // Registered here and unregistered in onDestroy, so refresh broadcasts reach the fragment
        // for its whole lifetime.
        LocalBroadcastHelper.getInstance().registerReceiver(activity, refreshReceiver, REFRESH_NOTIFICATION_ACTION, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_notification, null);
        this.listView = (ListView) view.findViewById(R.id.lv_notification);
        this.emptyView = (RelativeLayout) view.findViewById(R.id.layout_no_notification);
        // The root must hold focus for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(keyListener);
        // Must be set before reloadNotifications, which reads from it.
        storage = AppPreferences.initInstance(getActivity());
        PromoEvents promoEvents = new PromoEvents();
        this.hasPromo = promoEvents.isExpired(activity);

        reloadNotifications();
        return view;
    }

    @Override
    public void onDestroy() {
        //Clear notification list
        storage.saveObjectList("Notification", new ArrayList<ActionItem>());
        // Sent after the stored list is emptied, so stored notifications are shown only until the
        // fragment is destroyed; the receiver is unregistered last.
        LocalBroadcastHelper.getInstance().sendBroadcast(activity, MainActivity.XMPP_REFRESH_ACTION, null);
        LocalBroadcastHelper.getInstance().unregisterReceiver(activity, refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the posted system notification with that id and rebuilds the list each time the
        // screen comes back; on first display the list is built in onCreateView and again here.
        NotificationProcessor.getInstance().cancelNotification(732);
        NotificationProcessor.getInstance().cancelNotification(732);
        reloadNotifications();
    }
}
