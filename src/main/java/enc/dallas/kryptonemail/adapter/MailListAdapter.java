/*
 * Backs an expandable mail list whose groups are TransferState objects holding MessageHeader
 * children. allGroups keeps every group and is what the add, remove, update and lookup methods
 * change. visibleGroups is what the list widget reads, and applyFilter rebuilds it either by
 * copying allGroups when the filter is empty or by starting a FilterTask thread that posts
 * matching groups back through a Handler. Selection is kept both as a flag on each message and as
 * message numbers in selectedIds, which the two checkbox listeners edit.
 */
package enc.dallas.kryptonemail.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.fragment.ReceiveEmailFragment;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.files.TransferState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class MailListAdapter extends BaseExpandableListAdapter {

    /**
     * Index in allGroups of the last group removed because it became empty, or -1 when there is
     * none; takeRemovedGroupIndex reads and clears it.
     */
    private int removedGroupIndex = -1;
    private Context context;
    /**
     * Filter generation counter. Each applyFilter increments it, and a running FilterTask stops
     * once its own value no longer matches.
     */
    int filterId = 0;
    /**
     * Groups the list widget actually shows. Every getter the widget calls reads this list, not
     * allGroups, so its positions refer to filtered groups.
     */
    ArrayList<TransferState> visibleGroups = new ArrayList<>();
    /**
     * Master list of every group. Mutators and lookups by message number work here, then copy or
     * re-filter into visibleGroups.
     */
    ArrayList<TransferState> allGroups = new ArrayList<>();
    ReceiveEmailFragment fragment;
    /**
     * Message numbers of checked messages, stored as strings; the listeners edit the list returned
     * by getSelectedIds in place.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    private String filter = "";
    private String accountAddress = "";

    /**
     * Instances come only from newInstance. setOwner must follow before rows can be bound or
     * marked messages searched, since it supplies the fragment and context.
     */
    private MailListAdapter() {
    }

    public static MailListAdapter newInstance() {
        return new MailListAdapter();
    }

    /**
     * Each call starts a fresh thread; earlier threads are not stopped here but end on their own
     * when they see filterId has changed.
     */
    private void filterInBackground(final String normalizedFilter, final Handler handler, final int filterId) {
        Thread filterThread = new Thread(new FilterTask(this, filterId, normalizedFilter, handler));
        filterThread.start();
    }

    /**
     * Expects the filter to be lowercased already. A message matches when the shown party, the
     * subject or the secondary text contains it.
     */
    boolean matchesMessage(MessageHeader message, String normalizedFilter) {
        return matchesParty(message, normalizedFilter) || matchesSubject(message, normalizedFilter);
    }

    private boolean containsIgnoreCase(String source, String normalizedFilter) {
        // Only the source is lowercased, so a filter of "news" finds "Weekly News".
        return source.toLowerCase().contains(normalizedFilter);
    }

    private boolean matchesParty(MessageHeader message, String normalizedFilter) {
        final String replyTo = message.getReplyTo();
        // For Drafts, Sent and Outbox the preview is searched in place of the sender.
        final String party = replyTo.equalsIgnoreCase("Drafts") || replyTo.equalsIgnoreCase("Sent")
                || replyTo.equalsIgnoreCase("Outbox")
                ? message.getPreview()
                : message.getSender();
        return containsIgnoreCase(party, normalizedFilter);
    }

    private boolean matchesSubject(MessageHeader message, String normalizedFilter) {
        final String subject = message.getSubject();
        // The second searched field is the decrypted text for messages whose hasMarker check
        // passes, and otherwise the date text, which getChildView shows as the row preview.
        final String dateSource = message.hasMarker(context)
                ? message.decryptMessage(context, accountAddress)
                : message.getDateText();
        return containsIgnoreCase(subject, normalizedFilter) || containsIgnoreCase(dateSource, normalizedFilter);
    }

    /**
     * Stops at the first message with this number across all groups; removeFromGroup then updates
     * selection, progress and the visible list. If no message matches, nothing happens.
     */
    public void removeById(int uid) {
        for (TransferState group : allGroups) {
            MessageList messages = group.getAttachment();
            for (int i = 0; i < messages.size(); i++) {
                if (((MessageHeader) messages.get(i)).getMessageNumber() == uid) {
                    removeFromGroup(group, (MessageHeader) messages.get(i));
                    return;
                }
            }
        }
    }

    /**
     * Changes the message's fields in place without notifying the list, so callers must refresh or
     * notify for the row to redraw.
     */
    public void updateMessage(int uid, String date, boolean answered) {
        for (TransferState group : allGroups) {
            MessageList messages = group.getAttachment();
            for (int i = 0; i < messages.size(); i++) {
                if (((MessageHeader) messages.get(i)).getMessageNumber() == uid) {
                    ((MessageHeader) messages.get(i)).setDateText(date);
                    ((MessageHeader) messages.get(i)).setAnswered(answered);
                    return;
                }
            }
        }
    }

    public void removeMessage(MessageHeader item) {
        removeById(item.getMessageNumber());
    }

    /**
     * The group must already be in allGroups, since indexOf returns -1 otherwise and get(-1)
     * throws. visibleGroups becomes an unfiltered copy of allGroups with no notify, unlike
     * appendToGroup, which re-filters.
     */
    public void addToGroup(MessageHeader item, TransferState group) {
        int pos = allGroups.indexOf(group);
        MessageList elements = allGroups.get(pos).getAttachment();
        elements.addMessage(item);
        allGroups.get(pos).setAttachment(elements);
        visibleGroups = new ArrayList<>();
        visibleGroups.addAll(allGroups);
    }

    public void prependGroup(TransferState group) {
        allGroups.add(0, group);
        visibleGroups = new ArrayList<>();
        visibleGroups.addAll(allGroups);
    }

    public void insertGroup(TransferState item, int index) {
        // The index may equal the current size, which appends; a larger index is ignored without
        // error.
        if (allGroups.size() >= index) {
            allGroups.add(index, item);
            applyFilter(filter);
        }
    }

    public void removeFromGroup(TransferState group, MessageHeader message) {
        int pos = allGroups.indexOf(group);
        MessageList elements = allGroups.get(pos).getAttachment();
        // The selected id is dropped even if the message turns out not to be in this group.
        selectedIds.remove(String.valueOf(message.getMessageNumber()));
        if (elements.remove(message)) {
            // Progress counts selected children, so it only drops for a selected message and never
            // goes below zero.
            if (message.getSelected() && group.getProgress() > 0)
                group.setProgress(group.getProgress() - 1);

            // A group left empty is removed from allGroups and its index recorded. For example,
            // removing the only message of the group at index 2 makes takeRemovedGroupIndex return
            // 2 once.
            if (elements.isEmpty()) {
                allGroups.remove(pos);
                removedGroupIndex = pos;
            } else
                allGroups.get(pos).setAttachment(elements);
            refresh();
        }
    }

    /**
     * With a null fragment, the previous context is kept; only the account address is always
     * replaced.
     */
    public void setOwner(ReceiveEmailFragment fragment,
                         String accountAddress) {
        if (fragment != null) {
            this.fragment = fragment;
            context = fragment.getActivity()
                    .getApplicationContext();
        } else
            this.fragment = null;
        this.accountAddress = accountAddress;
    }

    /**
     * Only stores the value. refresh and the group mutators re-filter with it, since applyFilter
     * does not store its own argument.
     */
    public void setFilter(String value) {
        this.filter = value;
    }

    /**
     * Replaces the list reference, so lists handed out earlier by getSelectedIds stop being the
     * adapter's list.
     */
    public void setSelectedIds(ArrayList<String> list) {
        this.selectedIds = list;
    }

    /**
     * Searches allGroups, so a message hidden by the current filter is still found; returns null
     * when no message has this number.
     */
    public MessageHeader findMessageById(int uid) {
        for (TransferState group : allGroups) {
            MessageList groups = group.getAttachment();
            for (int i = 0; i < groups.size(); i++) {
                if (((MessageHeader) groups.get(i)).getMessageNumber() == uid)
                    return (MessageHeader) groups.get(i);
            }
        }
        return null;
    }

    public ArrayList<String> getSelectedIds() {
        return selectedIds;
    }

    public void prependToGroup(MessageHeader item, TransferState group) {
        int pos = allGroups.indexOf(group);
        // Same precondition as addToGroup: the group must be in allGroups.
        allGroups.get(pos).getAttachment().insertMessage(0, item);
        applyFilter(filter);
    }

    public void appendGroup(TransferState item) {
        allGroups.add(item);
        visibleGroups = new ArrayList<>();
        visibleGroups.addAll(allGroups);
    }

    public void applyFilter(String value) {
        // The counter is raised before anything else, so any FilterTask still running drops its
        // results.
        filterId++;
        final String normalizedFilter = value.toLowerCase();
        // visibleGroups is cleared in place and notified right away, so with a non-empty filter
        // the list stays empty until the background task posts matches.
        visibleGroups.clear();
        if (normalizedFilter.isEmpty()) {
            visibleGroups.addAll(allGroups);
        } else {
            // The Handler binds to the calling thread's Looper, so this must run on a thread that
            // has one, normally the UI thread, where the posted results then arrive.
            Handler uiHandler = new Handler();
            filterInBackground(normalizedFilter, uiHandler, filterId);
        }
        notifyDataSetChanged();
    }

    public void resetRemovedGroup() {
        removedGroupIndex = -1;
    }

    public void appendToGroup(MessageHeader item, TransferState group) {
        int pos = allGroups.indexOf(group);
        MessageList elements = allGroups.get(pos).getAttachment();
        elements.addMessage(item);
        allGroups.get(pos).setAttachment(elements);
        applyFilter(filter);
    }

    /**
     * Unlike prependGroup, this re-applies the stored filter and notifies.
     */
    public void prependGroupNoRefresh(TransferState group) {
        allGroups.add(0, group);
        applyFilter(filter);
    }

    /**
     * Returns false when no message has this number; otherwise it marks the message read without
     * notifying the list.
     */
    public boolean checkMessage(int uid) {
        final MessageHeader selected = findMessageById(uid);
        if (selected == null)
            return false;
        else
            selected.setRead(true);
        return true;
    }

    /**
     * Returns -1 when no group was removed since the last call, and resets so each removal is
     * reported once.
     */
    public int takeRemovedGroupIndex() {
        int currentIndex = removedGroupIndex;
        resetRemovedGroup();
        return currentIndex;
    }

    /**
     * Indexes allGroups, so under a filter this position can differ from the one the list widget
     * uses.
     */
    public Object groupAt(int index) {
        return allGroups.get(index);
    }

    public void addGroup(TransferState item) {
        allGroups.add(item);
        applyFilter(filter);
    }

    /**
     * Collects only visible messages, so under a filter the result holds just the matches.
     */
    public ArrayList<String> getAllMessageIds() {
        ArrayList<String> messageIds = new ArrayList<>();
        for (TransferState group : visibleGroups) {
            MessageList messages = group.getAttachment();
            for (Object header : messages) {
                messageIds.add(String.valueOf(((MessageHeader) header).getMessageNumber()));
            }
        }
        return messageIds;
    }

    public int countAllGroups() {
        return allGroups == null ? 0 : allGroups.size();
    }

    public void refresh() {
        applyFilter(filter);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return visibleGroups.get(groupPosition).getAttachment().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parentView) {
        // Rows are bound only while the fragment is added and visible; otherwise convertView is
        // returned as given.
        final Activity activity = fragment != null && fragment.isAdded() && fragment.isVisible() ? fragment
                .getActivity() : null;

        if (activity != null) {
            MailItemHolder holder;
            // A recycled view is reused only when its tag is a MailItemHolder; any other view gets
            // a freshly inflated layout and a new holder.
            if (convertView == null || !(convertView.getTag() instanceof MailItemHolder)) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mail_child_itemlist_email, parentView, false);
                holder = new MailItemHolder(this);
                holder.sender = (TextView) convertView.findViewById(R.id.tvSubject);
                holder.date = (TextView) convertView.findViewById(R.id.tvFrom);
                holder.preview = (TextView) convertView.findViewById(R.id.tvDescription);
                holder.row = (RelativeLayout) convertView.findViewById(R.id.layoutMail);
                holder.badges = (LinearLayout) convertView.findViewById(R.id.tag);
                holder.avatar = (ImageView) convertView.findViewById(R.id.attach);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBoxSender);
                holder.subject = (TextView) convertView.findViewById(R.id.tvDate);
            } else {
                holder = (MailItemHolder) convertView.getTag();
            }

            TransferState group = visibleGroups.get(groupPosition);
            MessageHeader message = ((MessageHeader) group.getAttachment().get(childPosition));

            // The Bcc field holds a timestamp in the pattern parsed below, so the second and third
            // space-separated tokens are the month and the day of the month.
            String[] items = message.getBcc().split(" ");
            String date = items[1] + " " + items[2];


            final String subject = message.getSubject();

            String sender = "";
            // For Drafts, Sent and Outbox, the preview text is shown in place of the sender, as in
            // matchesParty.
            if ((message.getReplyTo().equalsIgnoreCase("Drafts")) || (message.getReplyTo().equalsIgnoreCase("Sent")) || (message.getReplyTo().equalsIgnoreCase("Outbox"))) {
                sender = message.getPreview();
            } else {
                if (!message.getSender().equals("")) {
                    // Prefers the display name of a parsable address, then the bare address. A
                    // parse failure or an empty result falls back to the raw sender string.
                    try {
                        InternetAddress internetAddress = new InternetAddress(message.getSender());
                        sender = internetAddress.getPersonal();
                        if (sender == null || (sender.equals(""))) {
                            sender = internetAddress.getAddress();
                        }
                    } catch (AddressException e) {
                        e.printStackTrace();
                    }
                }

                if ((sender == null) || (sender.equals(""))) {
                    sender = message.getSender();
                }
            }

            final boolean read = message.getRead();
            final boolean answered = message.getAnswered();
            // Line breaks are turned into spaces and the ends trimmed before the text is shown as
            // the preview.
            final String messageDate = message.getDateText().replace('\n', ' ')
                    .trim();
            int seletedItem = AccountPrefs.getInstance(convertView.getContext())
                    .getSortByState();
            com.rensario.encchat.ui.pro.TimeStampFormatter timeFormatter = com.rensario.encchat.ui.pro.TimeStampFormatter.getInstance();
            try {
                Date dtimeFormat = timeFormatter.parseDateWithPattern(message.getBcc(),
                        "EEE MMM dd HH:mm:ss zzzz yyyy");

                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);

                // For sort states 0 and 1 with local midnight T, the first check uses T plus one
                // day, so a message in the Today group after that bound shows month and day.
                // Otherwise the bound moves to T minus 5 days: messages after it show a 12-hour
                // time, and older ones show month and day.
                if ((seletedItem == 0) || (seletedItem == 1)) {
                    today.add(Calendar.DATE, 1);
                    if (group.getTitle().equals("Today") && dtimeFormat.after(today.getTime())) {
                        holder.subject.setText(date);  //date and month
                    } else {
                        today.add(Calendar.DATE, -6);
                        if (dtimeFormat.after(today.getTime())) {
                            String time = timeFormatter.formatDateSafe(dtimeFormat, "hh:mm a");
                            AppLogger.logInfo("Time with AM/PM field", time);
                            holder.subject.setText(time);  // HH:MM (AM/PM)
                        } else {
                            holder.subject.setText(date); //date and month
                        }
                    }
                } else {
                    // Other sort states show the time only inside the group titled Today.
                    if (group.getTitle().equals("Today")) {
                        String time = timeFormatter.formatDateSafe(dtimeFormat, "hh:mm a");
                        AppLogger.logInfo("Time with AM/PM field", time);
                        holder.subject.setText(time);  // HH:MM (AM/PM)
                    } else {
                        holder.subject.setText(date); //date and month
                    }
                }
            } catch (Exception e) {
                // A timestamp that fails to parse leaves the date view's text as it was.
                e.printStackTrace();
            }

            holder.checkBox.setFocusable(false);

            // The checkbox mirrors the message's own selected flag, which both click listeners
            // maintain.
            if (message.getSelected())
                holder.checkBox.setChecked(true);
            else
                holder.checkBox.setChecked(false);

            // Unread rows get the unread background on the row and badge area plus black text;
            // read rows get the disabled color for the subject and preview.
            if (read) {
                holder.date.setTextColor(Color.BLACK);
                holder.sender
                        .setTextColor(activity.getResources().getColor(R.color.notification_foregroud_disable));
                holder.preview
                        .setTextColor(activity.getResources().getColor(R.color.notification_foregroud_disable));
            } else {
                holder.date.setTextColor(Color.BLACK);
                holder.row.setBackgroundColor(activity.getResources()
                        .getColor(R.color.contact_request_item_unread));
                holder.badges.setBackgroundColor(activity.getResources()
                        .getColor(R.color.contact_request_item_unread));
                holder.sender
                        .setTextColor(Color.BLACK);
                holder.preview.setTextColor(Color.BLACK);
            }

            // holder.avatar is visible only for answered messages.
            if (answered)
                holder.avatar.setVisibility(View.VISIBLE);
            else
                holder.avatar.setVisibility(View.GONE);

            // Texts over 35 characters are cut to their first 30 plus "...". A 40-character
            // subject therefore shows as 33 characters, while one of exactly 35 is shown whole.
            String mailText = messageDate.length() > 35 ? messageDate
                    .substring(0, 30) + "..." : messageDate;
            holder.preview.setText(mailText);
            String shortSubject = subject.length() > 35 ? subject.substring(0,
                    30) + "..." : subject;
            // holder.sender (tvSubject) gets the subject and holder.date (tvFrom) gets the sender
            // name, matching the view ids rather than the holder field names.
            holder.sender.setText(shortSubject);
            holder.date.setText(sender);

            // A new listener is attached on every bind with this message and its visible group, so
            // the checkbox acts on the row's current data.
            View.OnClickListener listener = new CheckListener(this, message, group);
            holder.checkBox.setOnClickListener(listener);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return visibleGroups.get(groupPosition).getAttachment().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return visibleGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return visibleGroups == null ? 0 : visibleGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parentView) {

        final Activity activity = fragment != null && fragment.isAdded() && fragment.isVisible() ? fragment
                .getActivity() : null;

        if (activity != null) {


            // The inflated view is reused when given, but a new holder is built and its views are
            // looked up on every bind.
            if (convertView == null) {
                LayoutInflater inf = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inf.inflate(R.layout.mail_list_group, parentView, false);
            }

            TransferState group = (TransferState) getGroup(groupPosition);

            final SelectableItemHolder holder = new SelectableItemHolder(this);
            holder.size = (TextView) convertView.findViewById(R.id.tvTimeStampHeader);
            holder.name = (TextView) convertView.findViewById(R.id.test);
            holder.name.setTextColor(activity.getResources().getColor(R.color.white));
            holder.selected = (CheckBox) convertView.findViewById(R.id.checkBoxHeader);

            // Sort state 0 takes the timestamp from the group's last message, and any other state
            // from its first. An empty group makes get throw, which the catch absorbs.
            int seletedItem = AccountPrefs.getInstance(convertView.getContext())
                    .getSortByState();
            try {
                String timestamp;
                int msgCount = group.getAttachment().size();
                if (seletedItem == 0) {
                    timestamp = ((MessageHeader) group.getAttachment().get(msgCount - 1)).getBcc();
                } else {
                    timestamp = ((MessageHeader) group.getAttachment().get(0)).getBcc();
                }
                String[] items = timestamp.split(" ");
                String date = items[1] + " " + items[2];
                holder.size.setTextColor(activity.getResources().getColor(R.color.white));
                // With sort state 0 or 1, the header shows month and day only when that timestamp
                // is after local midnight minus 6 days; older groups and other sort states get a
                // blank header date.
                if ((seletedItem == 0) || (seletedItem == 1)) {
                    com.rensario.encchat.ui.pro.TimeStampFormatter timeFormatter = com.rensario.encchat.ui.pro.TimeStampFormatter.getInstance();
                    int slDay = 6;
                    Calendar today = Calendar.getInstance();
                    today.set(Calendar.HOUR_OF_DAY, 0);
                    today.set(Calendar.MINUTE, 0);
                    today.set(Calendar.SECOND, 0);
                    today.set(Calendar.MILLISECOND, 0);
                    today.add(Calendar.DATE, -slDay);
                    Date changeFormat = timeFormatter.parseDateWithPattern(timestamp,
                            "EEE MMM dd HH:mm:ss zzzz yyyy");
                    if (changeFormat.after(today.getTime())) {
                        holder.size.setText(date); //date and month
                    } else {
                        holder.size.setText("");
                    }
                } else {
                    holder.size.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            holder.selected.setFocusable(false);
            holder.name.setTypeface(null, Typeface.BOLD);
            final int size = getChildrenCount(groupPosition);
            // The title plus the visible child count; for example, a Today group showing 4
            // messages reads "Today (4)".
            holder.name.setText(visibleGroups.get(groupPosition).getTitle() + " (" + size + ")");
            // The header checkbox follows the group's completed flag, which the listeners set from
            // the progress count.
            holder.selected.setChecked(group.isCompleted());
            View.OnClickListener listener = new GroupCheckListener(this, group, groupPosition);
            holder.selected.setOnClickListener(listener);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
