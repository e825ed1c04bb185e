/*
 * Once per day, posts a notification about subscription expiry when today falls within seven days
 * before the subscription end date, or any day after it. It reads the end date from the saved
 * AccountStatus and the last notification day from AppPreferences, all as yyyy-MM-dd. Each time it
 * fires, it stores today as the last notification day, shows a system notification and appends the
 * same message to the stored "Notification" action list.
 */
package com.rensario.encchat.ui.pro;

import android.content.Context;

import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;
import com.rensario.encchat.notification.ActionItem;
import com.rensario.encchat.notification.ActionType;
import com.rensario.encchat.notification.NotificationProcessor;
import com.rensario.encchat.queue.QueueTask;

import enc.dallas.krypto.activation.AccountStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ExpiryChecker  implements QueueTask {
	private ContextRef accountHolder;
	/**
	 * The warning window opens this many days relative to the end date, so -7 means seven days
	 * before it.
	 */
	private int graceDays = -7;
	/**
	 * These two fields are static, so every instance shares them and each run() overwrites them.
	 */
	private static String expireDate;
	private static AppPreferences proStore;
    public ExpiryChecker(Context context) {
		accountHolder = new ContextRef(context);
	}
	@Override
	public void run() {
		Context accountContext = accountHolder.getContext();
		if (accountContext != null) {
			AccountStatus accountStatus = AccountStatus.loadFromPreferences(accountContext);
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String nowDate = sdfDate.format(new Date());
			Date date = null;
			Date date2 = null;
			Date subEndDate = null;
			try {
				if (accountStatus!=null) {
				if (accountStatus.getSubEndDate() != null) {
					subEndDate = sdfDate.parse(accountStatus.getSubEndDate());
				}
				}
			} catch (ParseException e) {
			}
			proStore = AppPreferences.initInstance(accountHolder.getContext());
			expireDate=proStore.getDateNotify();
			try {
				date = sdfDate.parse(expireDate);
				date2 = sdfDate.parse(nowDate);
			} catch (ParseException e) {
			}
			// Nothing fires if the stored notification day is missing or unparsable, or if it
			// already equals today. That makes the notification at most once per day.
			if((date != null) && !date2.equals(date)){
				if ((subEndDate!= null) && (date2 != null)){
					// Suppose the end date is day D. The threshold is then D-7, and the
					// notification fires on D-7 and every later day, including days after D.
					if(date2.after(TimeStampFormatter.addDays(TimeStampFormatter.toCalendar(subEndDate), graceDays)) ||
							(date2.equals(TimeStampFormatter.addDays(TimeStampFormatter.toCalendar(subEndDate), graceDays)))){

							// Today is saved before the notification is posted, so a run later
							// today stops at the date check above.
							proStore.setDateNotify(nowDate);
							// The day count between today and the end date is put in front of the
							// localized expiry text, both in the notification and in the stored
							// action item.
							long leftExpireDays = TimeStampFormatter.daysBetween(TimeStampFormatter.toCalendar(date2), TimeStampFormatter.toCalendar(subEndDate));
							NotificationProcessor.getInstance().fireExpireNotification(
									accountHolder.getContext(), leftExpireDays + " " + accountHolder.getContext().getString(R.string.Notify_Expire_Date));
							ArrayList<ActionItem> listAction  = new ArrayList<>();
							listAction = (ArrayList<ActionItem>) proStore.getObjectList("Notification");
							ActionItem addItem = new ActionItem(ActionType.EXPIRE_DATE,"time",leftExpireDays + " " + accountHolder.getContext().getString(R.string.Notify_Expire_Date));
							listAction.add(addItem);
							// The updated list is written back under the same "Notification" key
							// it was read from.
							proStore.saveObjectList("Notification", listAction);

						}
				}
			}
			}
		}

	@Override
	public void onFail() {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public String getTaskId() {
		return null;
	}
}
