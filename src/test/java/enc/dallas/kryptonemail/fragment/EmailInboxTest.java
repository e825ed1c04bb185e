/*
 * Exercises the mailbox list and the message screen end to end against the test mail server:
 * listing, searching, sorting, refreshing and paging the list, sending from the Outbox, and
 * showing bodies, HTML, charsets and attachments. Most tests deliver mail through server, open the
 * list with openInbox, and then act on ReceiveEmailFragment's adapter, filter box and menu. The
 * body download is scheduled as an alarm, so loadBodies fires it through the shadow AlarmManager
 * and waits until no stored Inbox body keeps the prefix it checks. openMessage builds on that: it
 * clicks a row and starts the message screen from the intent the click produced. Results that
 * arrive later are awaited with EmailMailServer.waitFor rather than asserted at once.
 */
package enc.dallas.kryptonemail.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.files.TransferState;
import enc.dallas.kryptonemail.model.MessageHeader;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = com.rensario.encchat.app.KryptoApplication.class)
public class EmailInboxTest extends EmailTestBase {
    /** The mailbox screen, added the way the main drawer adds it, once it lists the messages. */
    private static ReceiveEmailFragment openInbox(int messages) throws Exception {
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        ReceiveEmailFragment inbox = new ReceiveEmailFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inbox, "ReceiveEmailFragment").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // The adapter is tested for null first, since it may not exist yet when the condition is
        // checked; all messages are expected in a single date group.
        EmailMailServer.waitFor(() -> inbox.emailListAdapter != null && inbox.emailListAdapter.getGroupCount() == 1
                && inbox.emailListAdapter.getChildrenCount(0) == messages);
        return inbox;
    }

    @Test
    public void checkMailListsTheServersMessagesInTheirDateGroup() throws Exception {
        server.deliver("alice@localhost.test", "First note", "one");
        server.deliver("carol@localhost.test", "Second note", "two");

        ReceiveEmailFragment inbox = openInbox(2);

        // Mail delivered moments ago falls in the group titled Today.
        assertEquals("Today", ((TransferState) inbox.emailListAdapter.getGroup(0)).getTitle());
        // Subjects are compared as a set because the test does not fix their order within the
        // group.
        Set<String> subjects = new HashSet<>();
        subjects.add(((MessageHeader) inbox.emailListAdapter.getChild(0, 0)).getSubject());
        subjects.add(((MessageHeader) inbox.emailListAdapter.getChild(0, 1)).getSubject());
        assertEquals(new HashSet<>(Arrays.asList("First note", "Second note")), subjects);
        assertTrue(inbox.expandableList.isGroupExpanded(0));
        // With messages listed, the empty-list notice is hidden.
        assertEquals(View.GONE, inbox.getView().findViewById(R.id.noMessage).getVisibility());
    }

    @Test
    public void searchingTheListKeepsTheMatchingMessages() throws Exception {
        server.deliver("alice@localhost.test", "Lunch on Friday", "one");
        server.deliver("carol@localhost.test", "Budget", "two");
        ReceiveEmailFragment inbox = openInbox(2);

        // The lower-case query still matches Budget, so the filter ignores case.
        inbox.filterEditText.setText("budget");

        EmailMailServer.waitFor(() -> inbox.emailListAdapter.getGroupCount() == 1 && inbox.emailListAdapter.getChildrenCount(0) == 1);
        assertEquals("Budget", ((MessageHeader) inbox.emailListAdapter.getChild(0, 0)).getSubject());
        // A non-empty filter shows the button that clears it.
        assertEquals(View.VISIBLE, inbox.clearFilterButton.getVisibility());
    }

    @Test
    public void searchingTheOutboxMatchesTheShownRecipient() throws Exception {
        // Both messages come from alice, so only the recipient stored in the preview field can
        // tell them apart in the Outbox.
        server.deliver("alice@localhost.test", "Lunch", "one");
        toOutbox(server.fetchOneMessage(), EmailMailServer.ADDRESS);
        server.deliver("alice@localhost.test", "Budget", "two");
        toOutbox(server.fetchOneMessage(), "carol@localhost.test");
        // Makes the mailbox open on the Outbox.
        enc.dallas.kryptonemail.account.AccountPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setFolderState("Outbox");
        ReceiveEmailFragment inbox = openInbox(2);

        // carol appears only as the shown recipient of Budget, so a match proves that the Outbox
        // search reads that field.
        inbox.filterEditText.setText("carol");

        EmailMailServer.waitFor(() -> inbox.emailListAdapter.getGroupCount() == 1 && inbox.emailListAdapter.getChildrenCount(0) == 1);
        assertEquals("Budget", ((MessageHeader) inbox.emailListAdapter.getChild(0, 0)).getSubject());
    }

    @Test
    public void aMessageLeavesTheOpenOutboxOnceItIsSent() throws Exception {
        enc.dallas.kryptonemail.account.AccountPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setFolderState("Outbox");
        org.robolectric.android.controller.ActivityController<SherlockFragmentActivity> host =
                Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
        ReceiveEmailFragment outbox = new ReceiveEmailFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, outbox, "ReceiveEmailFragment").commit();
        host.get().getSupportFragmentManager().executePendingTransactions();

        // The send job waits until the Outbox has listed the message.
        com.rensario.encchat.app.KryptoApplication.getInstance().getJobManager().stop();
        // Compose runs as its own activity while the Outbox fragment stays added to the host.
        ComposeFragment screen = Robolectric.buildActivity(ComposeFragment.class).setup().get();
        ((android.widget.EditText) screen.findViewById(R.id.txtEmail)).setText("alice@localhost.test");
        ((android.widget.EditText) screen.findViewById(R.id.txtSubject)).setText("Plans");
        ((android.widget.EditText) screen.findViewById(R.id.txtMessage)).setText("Meet at six");
        screen.findViewById(R.id.encrypt).performClick();
        // Menu item id 2 queues the message; with the job manager stopped, it can reach the Outbox
        // but not Sent.
        screen.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(new org.robolectric.fakes.RoboMenuItem(2)));
        // Back on the mailbox screen, the message waits in the Outbox until it is sent.
        host.pause().resume();
        // The job manager is restarted only after the Outbox lists the message, so the send cannot
        // outrun the listing.
        EmailMailServer.waitFor(() -> outbox.emailListAdapter.getGroupCount() == 1);
        com.rensario.encchat.app.KryptoApplication.getInstance().getJobManager().start();
        // Sending is confirmed once the Sent folder of the last account holds one message.
        EmailMailServer.waitFor(() -> server.database.getFolderMessages(server.database.getLastAccountId(), "Sent").size() == 1);

        // The open Outbox must then empty itself and show the no-message notice without another
        // pause and resume.
        EmailMailServer.waitFor(() -> outbox.emailListAdapter.getGroupCount() == 0
                && outbox.getView().findViewById(R.id.noMessage).getVisibility() == View.VISIBLE);
    }

    /** Moves a stored message to the Outbox, addressed (shown) to the recipient. */
    private void toOutbox(int id, String recipient) {
        MessageHeader message = server.database.getMessage(id);
        // The folder is kept in the reply-to field and the shown recipient in the preview field,
        // which the Outbox search test relies on.
        message.setReplyTo("Outbox");
        message.setPreview(recipient);
        server.database.updateMessage(id, message);
    }

    @Test
    public void readingAMessageShowsItsBodyAndMarksItRead() throws Exception {
        server.deliver("alice@localhost.test", "Lunch", "See you at noon");
        ReceiveEmailFragment inbox = openInbox(1);
        // The loader schedules the download of the bodies at once; the alarm fires it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) inbox.getActivity().getSystemService(Context.ALARM_SERVICE));
        // Waits for the loader to schedule the alarm before firing it, since peeking earlier could
        // return null.
        EmailMailServer.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());

        // Flat position 1 is the first message, because position 0 is the Today group header of
        // the expandable list.
        shadowOf(inbox.expandableList).performItemClick(1);
        Intent open = shadowOf(inbox.getActivity()).getNextStartedActivity();
        // The click starts the message screen as an activity, which is then built from that same
        // intent so it keeps its message_id extra.
        assertEquals(MessageDetailFragment.class.getName(), open.getComponent().getClassName());
        MessageDetailFragment screen = Robolectric.buildActivity(MessageDetailFragment.class, open).setup().get();

        waitForBody(screen, "See you at noon");
        assertEquals("Lunch", ((TextView) screen.findViewById(R.id.Subject)).getText().toString());
        // Opening the message marks it read in the database.
        assertTrue(server.database.getMessage(open.getIntExtra("message_id", -1)).getRead());
    }

    /** Fires the body download the loader schedules and waits for the bodies (which ends the sync). */
    private void loadBodies(ReceiveEmailFragment inbox) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) inbox.getActivity().getSystemService(Context.ALARM_SERVICE));
        EmailMailServer.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Done when no Inbox message's stored html still starts with the #ONE_KRYPTO_ prefix,
        // which this loop treats as a body not yet downloaded; an empty Inbox passes at once.
        EmailMailServer.waitFor(() -> {
            for (MessageHeader message : server.database.getFolderMessages(server.database.getLastAccountId(), "Inbox")) {
                if (server.database.getMessageHtml(message.getMessageNumber()).startsWith("#ONE_KRYPTO_")) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Opens the listed message at the position once the bodies are stored. */
    private MessageDetailFragment openMessage(ReceiveEmailFragment inbox, int position) throws Exception {
        loadBodies(inbox);
        // The position counts rows in the flattened list, with the group header at 0.
        shadowOf(inbox.expandableList).performItemClick(position);
        return Robolectric.buildActivity(MessageDetailFragment.class, shadowOf(inbox.getActivity()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void nextAndPreviousWalkTheListedMessages() throws Exception {
        server.deliver("alice@localhost.test", "First note", "one");
        server.deliver("carol@localhost.test", "Second note", "two");
        ReceiveEmailFragment inbox = openInbox(2);
        // Subjects are read from the adapter rather than written out, because the order of the two
        // messages is not fixed here.
        String first = ((MessageHeader) inbox.emailListAdapter.getChild(0, 0)).getSubject();
        String second = ((MessageHeader) inbox.emailListAdapter.getChild(0, 1)).getSubject();
        MessageDetailFragment screen = openMessage(inbox, 1);
        TextView subject = (TextView) screen.findViewById(R.id.Subject);
        assertEquals(first, subject.getText().toString());

        View next = screen.findViewById(R.id.lotBoxNext);
        assertEquals("Next", ((TextView) ((android.view.ViewGroup) next).getChildAt(0)).getText().toString());
        // The control must be at least 48 density-independent pixels tall; at density 2 that means
        // 96 pixels or more.
        assertTrue(next.getHeight() >= 48 * next.getResources().getDisplayMetrics().density);
        next.performClick();
        // Next moves to the following row in the list's order and Previous moves back again,
        // without reopening the screen.
        assertEquals(second, subject.getText().toString());
        screen.findViewById(R.id.lotBoxPrevious).performClick();
        assertEquals(first, subject.getText().toString());
    }

    @Test
    public void anHtmlMessageIsShownAsHtml() throws Exception {
        javax.mail.internet.MimeMessage html = com.icegreen.greenmail.util.GreenMailUtil.createTextEmail(EmailMailServer.ADDRESS,
                "alice@localhost.test", "Menu", "", server.greenMail.getSmtp().getServerSetup());
        // As mail programs send it: a plain and an HTML version of the text.
        javax.mail.internet.MimeMultipart versions = new javax.mail.internet.MimeMultipart("alternative");
        javax.mail.internet.MimeBodyPart plain = new javax.mail.internet.MimeBodyPart();
        plain.setText("Soup and bread", "UTF-8");
        javax.mail.internet.MimeBodyPart rich = new javax.mail.internet.MimeBodyPart();
        rich.setContent("<p>Soup and <b>bread</b></p>", "text/html; charset=UTF-8");
        versions.addBodyPart(plain);
        versions.addBodyPart(rich);
        // The empty text body is replaced by the two versions.
        html.setContent(versions);
        com.icegreen.greenmail.util.GreenMailUtil.sendMimeMessage(html);
        MessageDetailFragment screen = openMessage(openInbox(1), 1);

        // The bold tag in the shown data proves that the HTML version was chosen over the plain
        // one.
        waitForBody(screen, "Soup and <b>bread</b>");
    }

    @Test
    public void anAttachmentIsOpenedAndSavedAndTheDateReceivedShown() throws Exception {
        com.icegreen.greenmail.util.GreenMailUtil.sendAttachmentEmail(EmailMailServer.ADDRESS, "alice@localhost.test", "Trip",
                "See attached", "packing list".getBytes("UTF-8"), "text/plain", "notes.txt", "notes",
                server.greenMail.getSmtp().getServerSetup());
        MessageDetailFragment screen = openMessage(openInbox(1), 1);
        // "MMM dd, yyyy hh:mm:ss a", this year's date (the epoch when the stored date was lost).
        String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        assertTrue(((TextView) screen.findViewById(R.id.receivedDate)).getText().toString().contains(", " + year + " "));
        android.view.ViewGroup attachments = (android.view.ViewGroup) screen.findViewById(R.id.linear_listview_attachment);
        // Attachment rows are added after the screen opens, so their count is awaited.
        EmailMailServer.waitFor(() -> attachments.getChildCount() == 1);
        assertEquals("notes.txt", ((TextView) attachments.getChildAt(0).findViewById(R.id.label)).getText().toString());

        attachments.getChildAt(0).findViewById(R.id.btnPreview).performClick();
        EmailMailServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The started intent wraps the viewer intent under EXTRA_INTENT, as a chooser intent does.
        Intent view = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // read as the viewer app reads it, through the app's FileProvider (the stream is left open:
        // closing its file descriptor needs java.io opened to Robolectric on this JDK)
        assertEquals("content", view.getData().getScheme());
        // Reading one line is enough, since the attachment holds a single line.
        assertEquals("packing list", new java.util.Scanner(screen.getContentResolver().openInputStream(view.getData()), "UTF-8").nextLine());

        attachments.getChildAt(0).findViewById(R.id.btnSave).performClick();
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download/notes.txt");
        // Save writes the file to the Download folder of external storage under the attachment's
        // name; the file appears later, so its existence is awaited.
        EmailMailServer.waitFor(saved::exists);
        assertEquals("packing list", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
    }

    @Test
    public void aLatin1MessageIsShownWithItsAccents() throws Exception {
        javax.mail.internet.MimeMessage latin = com.icegreen.greenmail.util.GreenMailUtil.createTextEmail(EmailMailServer.ADDRESS,
                "alice@localhost.test", "Dessert", "", server.greenMail.getSmtp().getServerSetup());
        // The body is encoded in ISO-8859-1, so the check below passes only if it is decoded with
        // that charset rather than shown byte for byte.
        latin.setText("Cr\u00e8me br\u00fbl\u00e9e", "ISO-8859-1");
        com.icegreen.greenmail.util.GreenMailUtil.sendMimeMessage(latin);
        MessageDetailFragment screen = openMessage(openInbox(1), 1);

        waitForBody(screen, "Cr\u00e8me br\u00fbl\u00e9e");
    }

    @Test
    public void anAttachmentNameInAnEncodedWordIsDecoded() throws Exception {
        javax.mail.internet.MimeMessage mail = com.icegreen.greenmail.util.GreenMailUtil.createTextEmail(EmailMailServer.ADDRESS,
                "alice@localhost.test", "Summer", "", server.greenMail.getSmtp().getServerSetup());
        javax.mail.internet.MimeMultipart parts = new javax.mail.internet.MimeMultipart();
        javax.mail.internet.MimeBodyPart text = new javax.mail.internet.MimeBodyPart();
        text.setText("See attached", "UTF-8");
        javax.mail.internet.MimeBodyPart file = new javax.mail.internet.MimeBodyPart();
        file.setText("sun", "UTF-8");
        // As many mail programs name a file: an RFC 2047 word that starts with an encoded byte.
        file.setHeader("Content-Disposition", "attachment; filename=\"=?UTF-8?Q?=C3=A9t=C3=A9.txt?=\"");
        parts.addBodyPart(text);
        parts.addBodyPart(file);
        mail.setContent(parts);
        com.icegreen.greenmail.util.GreenMailUtil.sendMimeMessage(mail);
        MessageDetailFragment screen = openMessage(openInbox(1), 1);

        android.view.ViewGroup attachments = (android.view.ViewGroup) screen.findViewById(R.id.linear_listview_attachment);
        EmailMailServer.waitFor(() -> attachments.getChildCount() == 1);
        // The label must show the decoded name, not the raw encoded word.
        assertEquals("\u00e9t\u00e9.txt", ((TextView) attachments.getChildAt(0).findViewById(R.id.label)).getText().toString());
    }

    /** Waits until the message screen shows a body holding the text. */
    private static void waitForBody(MessageDetailFragment screen, String text) throws Exception {
        WebView body = (WebView) screen.findViewById(R.id.webView1);
        EmailMailServer.waitFor(() -> {
            ShadowWebView.LoadDataWithBaseURL shown = shadowOf(body).getLastLoadDataWithBaseURL();
            return shown != null && shown.data.contains(text);
        });
    }

    private static String[] listedSubjects(ReceiveEmailFragment inbox) {
        if (inbox.emailListAdapter.getGroupCount() == 0) {
            return new String[0]; // a reload has just put in a new adapter that is not filled yet
        }
        // Only group 0 is read, since all the test messages fall in one date group.
        String[] subjects = new String[inbox.emailListAdapter.getChildrenCount(0)];
        for (int i = 0; i < subjects.length; i++) {
            subjects[i] = ((MessageHeader) inbox.emailListAdapter.getChild(0, i)).getSubject();
        }
        return subjects;
    }

    /** Chooses an order in the "Sort by" dialog of the list's menu and applies it. */
    private static void sortBy(ReceiveEmailFragment inbox, int row) {
        inbox.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(
                new org.robolectric.fakes.RoboMenuItem(ReceiveEmailFragment.MENU_SORT_BY)));
        // Runs the pending transaction that shows the dialog fragment, so findFragmentByTag can
        // find it.
        inbox.getFragmentManager().executePendingTransactions();
        android.app.Dialog dialog = ((SortByDialog) inbox.getFragmentManager().findFragmentByTag("SortByDialog")).getDialog();
        dialog.findViewById(row).performClick();
        // The dialog is closed through its cancel button once the row is chosen; the callers then
        // wait for the new order.
        dialog.findViewById(R.id.btnCancel).performClick();
    }

    @Test
    public void theListIsSortedByTheChosenOrder() throws Exception {
        server.deliver("alice@localhost.test", "Apple", "one");
        server.deliver("carol@localhost.test", "Banana", "two");
        ReceiveEmailFragment inbox = openInbox(2);

        sortBy(inbox, R.id.subjectZA);
        // Z to A puts Banana first; listedSubjects returns an empty array during a reload, so the
        // wait simply checks again.
        EmailMailServer.waitFor(() -> Arrays.equals(new String[]{"Banana", "Apple"}, listedSubjects(inbox)));
        sortBy(inbox, R.id.subjectAZ);
        EmailMailServer.waitFor(() -> Arrays.equals(new String[]{"Apple", "Banana"}, listedSubjects(inbox)));
    }

    @Test
    public void pullToRefreshListsNewMail() throws Exception {
        server.deliver("alice@localhost.test", "First note", "one");
        ReceiveEmailFragment inbox = openInbox(1);
        // Bodies are loaded first, so the initial sync is over before the refresh starts.
        loadBodies(inbox);
        server.deliver("carol@localhost.test", "Second note", "two");

        // Setting the refresh state in code triggers a refresh as a pull would, which the count
        // below confirms.
        inbox.refreshList.setRefreshing();

        EmailMailServer.waitFor(() -> inbox.emailListAdapter.getChildrenCount(0) == 2);
    }

    @Test
    public void loadMoreFetchesOlderMail() throws Exception {
        server.deliver("alice@localhost.test", "Recent", "one");
        // Sent ten days ago, before the account's seven days of mail.
        javax.mail.internet.MimeMessage old = com.icegreen.greenmail.util.GreenMailUtil.createTextEmail(EmailMailServer.ADDRESS,
                "carol@localhost.test", "Old news", "two", server.greenMail.getSmtp().getServerSetup());
        // Ten days in milliseconds is 10 × 24 × 3600 × 1000 = 864,000,000, computed in long
        // arithmetic because of the 10L.
        old.setSentDate(new java.util.Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000));
        com.icegreen.greenmail.util.GreenMailUtil.sendMimeMessage(old);
        ReceiveEmailFragment inbox = openInbox(1);
        loadBodies(inbox);
        // Only the recent message is listed before more is loaded.
        assertEquals("Recent", listedSubjects(inbox)[0]);

        inbox.getView().findViewById(R.id.footerButton).performClick();

        // Counts rows over every group, since the older message can land in a date group other
        // than Today.
        EmailMailServer.waitFor(() -> {
            int listed = 0;
            for (int group = 0; group < inbox.emailListAdapter.getGroupCount(); group++) {
                listed += inbox.emailListAdapter.getChildrenCount(group);
            }
            return listed == 2;
        });
    }

    @Test
    public void thePeriodicCheckStoresNewMail() throws Exception {
        // The options the setup stores with an account (check every five minutes).
        String fiveMin = enc.dallas.kryptonemail.model.AccountOption.fiveMin;
        // Stores options for the account the server set up, so the check has an account
        // configuration to read.
        server.database.insertAccountOptions(server.database.getLastAccountId(), new enc.dallas.kryptonemail.model.AccountOption(
                fiveMin, fiveMin, true, true, true, EmailMailServer.ADDRESS, 7, EmailMailServer.ADDRESS, 5000, 7, false, false,
                true, EmailMailServer.ADDRESS));
        server.deliver("alice@localhost.test", "Tea", "At four");

        Intent alarm = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), enc.dallas.kryptonemail.AlarmReceiver.class);
        alarm.putExtra("email", EmailMailServer.ADDRESS);
        // Sends the intent the periodic alarm would deliver, naming the account by its address.
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(alarm);

        // The check must store the new mail in the Inbox without any mailbox screen driving it.
        EmailMailServer.waitFor(() -> server.database.getFolderMessages(server.database.getLastAccountId(), "Inbox").size() == 1);
        assertEquals("Tea", server.database.getFolderMessages(server.database.getLastAccountId(), "Inbox").get(0).getSubject());
    }

    @Test
    public void theMainScreenOpensWhileTheBodyDownloadIsScheduled() throws Exception {
        server.deliver("alice@localhost.test", "Lunch", "See you at noon");
        ReceiveEmailFragment inbox = openInbox(1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) inbox.getActivity().getSystemService(Context.ALARM_SERVICE));
        // The body download alarm is scheduled but not fired, so MainActivity opens while it is
        // still pending.
        EmailMailServer.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // A registered user (licence state seeded here) opens the main screen.
        com.rensario.encchat.app.AppPreferences.initInstance(inbox.getActivity()).setActivationStatus(
                "{\"account_id\":\"41\",\"masking_id\":\"77001234\",\"status\":\"2\",\"actual_status\":\"2\","
                        + "\"transactionMethodID\":\"1\",\"sub_end_date\":\"2099-01-01\"}");
        app.settings.SettingsCache.setPhoneVerified(true);

        // Building through setup runs the activity's create, start and resume steps, and the
        // screen must not finish itself during them.
        com.rensario.encchat.app.MainActivity main = Robolectric.buildActivity(com.rensario.encchat.app.MainActivity.class).setup().get();

        assertTrue(!main.isFinishing());
    }
}
