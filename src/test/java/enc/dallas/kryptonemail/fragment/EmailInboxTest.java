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

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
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
public class EmailInboxTest {

    private EmailMailServer server;

    @BeforeClass
    public static void startApi() {
        EmailMailServer.api();
    }

    @Before
    public void startServer() {
        server = new EmailMailServer();
        server.storeImapAccount();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The mailbox screen, added the way the main drawer adds it, once it lists the messages. */
    private static ReceiveEmailFragment openInbox(int messages) throws Exception {
        SherlockFragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        ReceiveEmailFragment inbox = new ReceiveEmailFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inbox, "ReceiveEmailFragment").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        EmailMailServer.waitFor(() -> inbox.emailListAdapter != null && inbox.emailListAdapter.getGroupCount() == 1
                && inbox.emailListAdapter.getChildrenCount(0) == messages);
        return inbox;
    }

    @Test
    public void checkMailListsTheServersMessagesInTheirDateGroup() throws Exception {
        server.deliver("alice@localhost.test", "First note", "one");
        server.deliver("carol@localhost.test", "Second note", "two");

        ReceiveEmailFragment inbox = openInbox(2);

        assertEquals("Today", ((TransferState) inbox.emailListAdapter.getGroup(0)).getTitle());
        Set<String> subjects = new HashSet<>();
        subjects.add(((MessageHeader) inbox.emailListAdapter.getChild(0, 0)).getSubject());
        subjects.add(((MessageHeader) inbox.emailListAdapter.getChild(0, 1)).getSubject());
        assertEquals(new HashSet<>(Arrays.asList("First note", "Second note")), subjects);
        assertTrue(inbox.expandableList.isGroupExpanded(0));
        assertEquals(View.GONE, inbox.getView().findViewById(R.id.noMessage).getVisibility());
    }

    @Test
    public void searchingTheListKeepsTheMatchingMessages() throws Exception {
        server.deliver("alice@localhost.test", "Lunch on Friday", "one");
        server.deliver("carol@localhost.test", "Budget", "two");
        ReceiveEmailFragment inbox = openInbox(2);

        inbox.filterEditText.setText("budget");

        EmailMailServer.waitFor(() -> inbox.emailListAdapter.getGroupCount() == 1 && inbox.emailListAdapter.getChildrenCount(0) == 1);
        assertEquals("Budget", ((MessageHeader) inbox.emailListAdapter.getChild(0, 0)).getSubject());
        assertEquals(View.VISIBLE, inbox.clearFilterButton.getVisibility());
    }

    @Test
    public void readingAMessageShowsItsBodyAndMarksItRead() throws Exception {
        server.deliver("alice@localhost.test", "Lunch", "See you at noon");
        ReceiveEmailFragment inbox = openInbox(1);
        // The loader schedules the download of the bodies at once; the alarm fires it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) inbox.getActivity().getSystemService(Context.ALARM_SERVICE));
        EmailMailServer.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());

        shadowOf(inbox.expandableList).performItemClick(1);
        Intent open = shadowOf(inbox.getActivity()).getNextStartedActivity();
        assertEquals(MessageDetailFragment.class.getName(), open.getComponent().getClassName());
        MessageDetailFragment screen = Robolectric.buildActivity(MessageDetailFragment.class, open).setup().get();

        WebView body = (WebView) screen.findViewById(R.id.webView1);
        EmailMailServer.waitFor(() -> {
            ShadowWebView.LoadDataWithBaseURL shown = shadowOf(body).getLastLoadDataWithBaseURL();
            return shown != null && shown.data.contains("See you at noon");
        });
        assertEquals("Lunch", ((TextView) screen.findViewById(R.id.Subject)).getText().toString());
        assertTrue(server.database.getMessage(open.getIntExtra("message_id", -1)).getRead());
    }

    @Test
    public void thePeriodicCheckStoresNewMail() throws Exception {
        // The options the setup stores with an account (check every five minutes).
        String fiveMin = enc.dallas.kryptonemail.model.AccountOption.fiveMin;
        server.database.insertAccountOptions(server.database.getLastAccountId(), new enc.dallas.kryptonemail.model.AccountOption(
                fiveMin, fiveMin, true, true, true, EmailMailServer.ADDRESS, 7, EmailMailServer.ADDRESS, 5000, 7, false, false,
                true, EmailMailServer.ADDRESS));
        server.deliver("alice@localhost.test", "Tea", "At four");

        Intent alarm = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), enc.dallas.kryptonemail.AlarmReceiver.class);
        alarm.putExtra("email", EmailMailServer.ADDRESS);
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(alarm);

        EmailMailServer.waitFor(() -> server.database.getFolderMessages(server.database.getLastAccountId(), "Inbox").size() == 1);
        assertEquals("Tea", server.database.getFolderMessages(server.database.getLastAccountId(), "Inbox").get(0).getSubject());
    }
}
