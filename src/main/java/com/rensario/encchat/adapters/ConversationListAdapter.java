package com.rensario.encchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.BadgerView;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import app.chat.Conversation;
import app.chat.Message2;
import app.chat.GroupConversation;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the conversation list. Rows are read only from the filtered list. The source list
 * changes through setConversations and the filter through setFilter, but the rows change only on
 * the next refresh().
 */
public class ConversationListAdapter extends BaseAdapter {

	public static final String TAG = "ListOfMsgAdapter";
	/**
	 * <code>Activity</code> context.
	 */
	
	Activity activity;

	/**
	 * Result of the last network check, written by RowDeleteClickListener just before a group
	 * delete dialog.
	 */
	boolean connected = false;

	/**
	 * Inflater object used to instantiate views.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Contact names decorator.
	 */
	private ContactNameFormatter displayHelper = null;
	/**
	 * Contact names resolver.
	 */
	private ChatContext nameResolver;

	/**
	 * When this value is set to <code>true</code> user can delete single list
	 * item by clicking the cross button it contains.
	 */
	private Boolean editMode = false;
	/**
	 * Message filter.
	 */
	private String filter = "";
	/**
	 * Filtered content.
	 */
	private ArrayList<Conversation> filtered = new ArrayList<Conversation>();
	/**
	 * All msg threads.
	 */
	private ArrayList<Conversation> conversations = new ArrayList<Conversation>();

	/**
	 * Flag signalizing refresh task will be performed.
	 */
	boolean refreshing = false;
	/**
	 * When <code>true</code> new refresh will be scheduled right after
	 * completion of current one.
	 */
	boolean refreshPending = false;

	/**
	 * UI thread handler.
	 */
	private Handler handler = new Handler();

	/**
	 * The only constructor of this class.
	 * 
	 * @param context
	 *            <code>Activity</code> context used to instantiate
	 *            <code>LayoutInflater</code> used to inflate views.
	 * @param conversations
	 *            list of all msg threads.
	 */
	public ConversationListAdapter(Activity context,
			ArrayList<Conversation> conversations) {
		super();
		this.activity = context;
		// Initialize with source list
		updateSource(conversations);
		this.applyFilter(filter);

		// initialize display helper object
		displayHelper = new ContactNameFormatter(this.activity);
		// initialize name resolver object
		nameResolver = new ChatContext(this.activity);
		displayHelper.setEnabled(true);
		nameResolver.setEnabled(true);

		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Called after click on "delete" button.
	 * 
	 * @param conversation
	 *            <code>Conversation</code> chosen for removal.
	 */
	void showDeleteDialog(final Conversation conversation) {
		// Pinned conversations are worded as a group to delete and leave; all others as a plain
		// conversation.
		StatusDialogBuilder builder = new StatusDialogBuilder(101, activity);

		String message = "Delete and exit \"" + conversation.getTitle()
				+ "\" group?";
		if (!conversation.isPinned()) {
			message = "Delete \"" + conversation.getTitle() + "\" conversation?";
		}
		builder.setMessage(message);
		builder.setPositiveButton("Delete",
				new DeleteConfirmListener(this, conversation));
		builder.setNegativeButton("Cancel",
				new CancelClickListener(this));
		builder.show();
	}

	/**
	 * Filters source list according to filter.
	 * @param filter filter applied on source.
	 * @return list filtered only by given phrase.
	 */
	private ArrayList<Conversation> applyFilter(String filter) {
		// Rebuilds the filtered list in place, so the adapter and any holder of the returned
		// reference see the same list object.
		filtered.clear();
		if (TextUtils.isEmpty(filter)) {
			filtered.addAll(conversations);
		} else {
			for (Conversation conversation : conversations) {
				// Matching ignores case only because setFilter stores the phrase already trimmed
				// and upper-cased.
				if (conversation.getTitle().toUpperCase().contains(filter)) {
					filtered.add(conversation);
				}
			}
		}
		return filtered;
	}

	/**
	 * Updates source list.
	 * 
	 * @param updated
	 *            refreshed source list.
	 */
	private ArrayList<Conversation> updateSource(ArrayList<Conversation> updated) {
		// Copies the elements into the adapter's own list, so later changes to the caller's list
		// do not reach the rows. A null argument just empties the source.
		conversations.clear();
		if (updated != null) {
			conversations.addAll(updated);
		}

		return conversations;
	}

	/**
	 * Schedules refresh task via handler.
	 * 
	 * @param delay
	 *            delay is ms applied before refresh task.
	 */
	private void scheduleRefresh(int delay) {
		// refresh() calls this only when no refresh window is open, so at most one reset is
		// pending at a time.
		handler.postDelayed(new RefreshResetRunnable(this), delay);
	}

	/**
	 * Returns single <code>Conversation</code> from list.
	 * 
	 * @param position
	 *            number of this conversation in list.
	 * @return <code>Conversation</code>.
	 */
	public Conversation getConversation(int position) {
		return filtered.get(position);
	}

	/**
	 * Sets the edit mode.
	 * 
	 * @param editMode
	 *            the new edit mode.
	 */
	public void setEditMode(Boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Sets the filter.
	 * 
	 * @param filter
	 *            the new filter.
	 */
	public void setFilter(String filter) {
		// Null means no filter. Otherwise the phrase is trimmed and upper-cased, e.g. " ab "
		// becomes "AB". It is applied only on the next refresh().
		if (filter == null) {
			this.filter = "";
		} else {
			this.filter = filter.trim().toUpperCase();
		}
	}

	/**
	 * Sets the conversations.
	 * 
	 * @param conversations
	 *            the new conversations.
	 */
	public void setConversations(ArrayList<Conversation> conversations) {
		// The rows keep showing the previous list until refresh() runs.
		updateSource(conversations);
	}

	/**
	 * Gets the edit mode.
	 * 
	 * @return the edit mode.
	 */
	public boolean getEditMode() {
		return editMode;
	}

	/**
	 * Runs refresh operation according to updates schedule latency.
	 */
	public void refresh() {
		// Throttle: at most one refresh per window. The first call filters and notifies at once.
		// Calls inside the window only set refreshPending, and RefreshResetRunnable replays one
		// refresh when it ends. E.g. calls at 0, 100 and 300 ms update at 0 and about 444 ms.
		if (!refreshing) {
			refreshPending = false;
			refreshing = true;
			scheduleRefresh(SCHEDULE_TO_REFRESH_LATENCY);
			// Filter source again
			applyFilter(filter);
			this.notifyDataSetChanged();
		} else {
			refreshPending = true;
		}
	}

	@Override
	public int getCount() {
		return filtered.size();
	}

	@Override
	public Object getItem(int position) {
		return getConversation(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever filtering or the source reorders rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ConversationViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_listofmsg_item_v2,
					null);
			holder = new ConversationViewHolder();
			holder.contactName = (TextView) convertView
					.findViewById(R.id.contactNameTV);
			holder.lastMessage = (TextView) convertView
					.findViewById(R.id.lastMessageTV);
			holder.timeStamp = (TextView) convertView
					.findViewById(R.id.timeStampTV);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.contactImageIV);
			holder.unreadBadge = (BadgerView) convertView
					.findViewById(R.id.unreadCounter);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.msgStatus);
			holder.sendIcon = (ImageView) convertView
					.findViewById(R.id.imageSend);
			holder.deleteButton = (ImageView) convertView
					.findViewById(R.id.iv_action_delete);
			holder.callIcon = (ImageView) convertView
					.findViewById(R.id.imgIconCallChat);
			convertView.setTag(holder);

		} else {
			holder = (ConversationViewHolder) convertView.getTag();
		}
		// The row may be recycled and still hold the previous conversation's text.
		holder.lastMessage.setText("");
		// retrieve message data
		Conversation conversation = this.getConversation(position);
		Message2 lastMessageData = conversation.getMessage();

		// assign contact name
		CharSequence title = nameResolver.resolveName(conversation.getTitle());
		holder.contactName.setText(title);

		// set last msg
		holder.lastMessage.setText(lastMessageData.getFormattedText(nameResolver));

		// add call icon if current item is a call
		holder.callIcon.setVisibility(View.GONE);
		// set timestamp data
		holder.timeStamp.setText(lastMessageData.getTimeLabel());

		// display failure/pending/delivered icon
		holder.sendIcon.setVisibility(View.GONE);
		// Both status views start hidden, so a recycled row drops the previous row's icon or
		// label.
		holder.statusText.setVisibility(View.GONE);
		// set delivery status view visibility
		if (lastMessageData.isOutgoing()) {
			String statusMessage = ConversationListManager.getInstance()
					.getMessageStatusText(lastMessageData.getStatusCode());
			// No label text for this status code means an icon is shown instead. The error icon
			// appears only for dirty text with status "-2"; everything else shows pending.
			if (Validator.isEmpty(statusMessage)) {
				holder.sendIcon.setVisibility(View.VISIBLE);
				if (lastMessageData.isTextDirty() == true
						&& lastMessageData.getStatusCode().equals("-2")) {
					holder.sendIcon
							.setBackgroundResource(R.drawable.chat_icon_error);
				} else {
					holder.sendIcon
							.setBackgroundResource(R.drawable.chat_icon_pending);
				}
			} else {
				// show status label only when there is no unread count
				String unreadCount = conversation.getUnreadCount();
				// A null, zero or unparsable unread count all mean no unread messages, so the
				// status label is shown.
				if (unreadCount == null) {
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusText.setText(statusMessage);
				} else {
					try {
						if (Long.parseLong(unreadCount) == 0L) {
							holder.statusText.setVisibility(View.VISIBLE);
							holder.statusText.setText(statusMessage);
						}
					} catch (NumberFormatException e) {
						holder.statusText.setVisibility(View.VISIBLE);
						holder.statusText.setText(statusMessage);
					}
				}
			}

		}

		// A blank last-message text marks a call entry. Its content is parsed as JSON to build the
		// call label, and the send icon is hidden.
		if (holder.lastMessage.getText().toString().trim().equals("")) {
			holder.sendIcon.setVisibility(View.GONE);
			try {
				if (lastMessageData.getContent() != null) {
					JSONObject callInfo = new JSONObject(lastMessageData.getContent());
					String call_status;
					// A non-null "msg" value is shown as a cancelled call. Otherwise "sip_sts"
					// holds the call status. Codes not listed below are shown as they are.
					if (callInfo.isNull("msg")) {
						call_status = callInfo.getString("sip_sts");
					} else {
						call_status = "sip_rej";
					}

					if (call_status.equals("sip_c")) {
						call_status = KryptoApplication.getInstance()
								.getResources()
								.getString(R.string.Cancelled_Call);
					} else if (call_status.equals("sip_s")) {
						// Ended calls append the "du" value to the label.
						call_status = AppConfig.CALL_ENDED_TEXT_B + " "
								+ callInfo.getString("du");
					} else if (call_status.equals("sip_rej")) {
						call_status = KryptoApplication.getInstance()
								.getResources()
								.getString(R.string.Cancelled_Call);
					} else if (call_status.equals("sip_ms")) {
						call_status = KryptoApplication.getInstance()
								.getResources()
								.getString(R.string.Missed_Call);
					} else if (call_status.equals("sip_f")) {
						call_status = KryptoApplication.getInstance()
								.getResources()
								.getString(R.string.Call_ended);
					}

					holder.lastMessage.setText(call_status);
					holder.callIcon.setVisibility(View.VISIBLE);
				}

			} catch (JSONException e) {
				AppLogger.logException(TAG, e);
			}
		}

		// set message unread counter and pointer
		String pointer = conversation.getUnreadCount();
		// The unread count arrives as a string. Blank or the literal "null" both mean none.
		boolean isNotPointed = Validator.isNotBlank(pointer)
				&& !"null".equals(pointer);
		if (isNotPointed && Integer.parseInt(pointer) > 0) {
			holder.unreadBadge.setVisibility(View.VISIBLE);
			// Counts above 9 show the capped label instead of the number, e.g. 12 gives the capped
			// label and 7 gives "7".
			if (Integer.parseInt(pointer) > 9) {
				holder.unreadBadge.setText(activity
						.getString(R.string.muc_unread_msg_count)); // show capped
																			// unread
																			// count
																			// label
			} else {
				holder.unreadBadge.setText(pointer); // show unread message count
			}

		} else {
			holder.unreadBadge.setVisibility(View.GONE);
		}
		// assign user avatar
		if (conversation.isPinned()) {
			// The cast requires every pinned conversation to be a GroupConversation.
			GroupConversation group = (GroupConversation) conversation;
			AvatarImageLoader.getInstance(activity).displayImage(group,
					holder.avatar);
		} else {
			AvatarImageLoader.getInstance(activity).displayJid(
					lastMessageData.getChatJid(), holder.avatar);
		}
		
		// Rebound on every bind, so a recycled row deletes the conversation it now shows.
		holder.deleteButton.setOnClickListener(new RowDeleteClickListener(this, conversation));
		convertView.setId(position);
		if (editMode) {
			holder.deleteButton.setVisibility(View.VISIBLE);
		} else {
			holder.deleteButton.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows cannot be clicked while edit mode shows the delete buttons.
		return !editMode;
	}

	/**
	 * Refresh latency in milliseconds.
	 */
	private static final int SCHEDULE_TO_REFRESH_LATENCY = 444;

}
