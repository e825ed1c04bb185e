/*
 * Drives the folder screens against the test mail server from EmailTestBase: a message is deleted
 * and moved, a folder is created and removed, and the mailbox is narrowed to one folder. Each test
 * seeds mail through server, opens a screen as a Robolectric activity, and clicks as a user would.
 * It then checks server.database, where a message's folder is read and written through its
 * reply-to field. Results that may arrive later are awaited with EmailMailServer.waitFor, while
 * the move test asserts right after its click.
 */
package enc.dallas.kryptonemail.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.model.MailboxFolder;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(application = com.rensario.encchat.app.KryptoApplication.class)
public class EmailFoldersTest extends EmailTestBase {
    @Test
    public void deletingAMessageMovesItToTheRecycleBin() throws Exception {
        server.deliver("alice@localhost.test", "Lunch", "See you at noon");
        // The stored id of the fetched message; the detail screen finds the message by it through
        // the message_id extra.
        int id = server.fetchOneMessage();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MessageDetailFragment.class);
        open.putExtra("message_id", id);
        MessageDetailFragment message = Robolectric.buildActivity(MessageDetailFragment.class, open).setup().get();

        message.findViewById(R.id.lotBoxDelete).performClick();
        // Delete asks for confirmation first, and the positive button of the latest alert dialog
        // confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Deleting moves the message rather than erasing it: it stays in the database with Recycle
        // Bin as its folder.
        EmailMailServer.waitFor(() -> "Recycle Bin".equals(server.database.getMessage(id).getReplyTo()));
    }

    @Test
    public void aMessageIsMovedToTheChosenFolder() throws Exception {
        server.deliver("alice@localhost.test", "Lunch", "See you at noon");
        int id = server.fetchOneMessage();
        ArrayList<String> selected = new ArrayList<>();
        selected.add(String.valueOf(id));
        Intent move = new Intent(RuntimeEnvironment.getApplication(), MoveMessageFragment.class);
        move.putExtra("email", EmailMailServer.ADDRESS);
        // The move screen takes the ids to move as strings, here a single one.
        move.putStringArrayListExtra("list_email", selected);
        MoveMessageFragment screen = Robolectric.buildActivity(MoveMessageFragment.class, move).setup().get();

        ListView folders = (ListView) screen.findViewById(R.id.mail_list);
        // Stays -1 if no Junk row exists; with several matches the last one wins.
        int junk = -1;
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if ("Junk".equals(((MailboxFolder) folders.getAdapter().getItem(i)).getPath())) {
                junk = i;
            }
        }
        // Clicking a folder row moves the selected messages and closes the screen, as the two
        // checks below confirm.
        shadowOf(folders).performItemClick(junk);

        assertEquals("Junk", server.database.getMessage(id).getReplyTo());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFolderIsCreatedAndDeleted() throws Exception {
        NewFolderFragment create = Robolectric.buildActivity(NewFolderFragment.class).setup().get();
        ((EditText) create.findViewById(R.id.edFolderName)).setText("Trips");
        // Triggers the menu item with id 1 on the new folder screen, which the next check expects
        // to have saved the folder.
        create.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(1)));
        // The name typed as Trips is looked up in upper case, and an id of -1 means no such
        // folder.
        assertTrue(server.database.getFolderId("TRIPS") > -1);

        MailFoldersFragment folders = Robolectric.buildActivity(MailFoldersFragment.class).setup().get();
        ListView list = (ListView) folders.findViewById(R.id.mail_list);
        int trips = -1;
        // Positions come from the fragment's folders list, which the list view is expected to show
        // in the same order.
        for (int i = 0; i < folders.folders.size(); i++) {
            if ("Trips".equals(folders.folders.get(i).getPath())) {
                trips = i;
            }
        }
        // Calls the long-click listener directly, with the row as both position and id and no
        // view, to open the folder's action dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, trips, trips);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        EmailMailServer.waitFor(() -> server.database.getFolderId("TRIPS") == -1);
    }

    @Test
    public void theFolderPickedInTheFolderListIsListed() throws Exception {
        server.deliver("alice@localhost.test", "Lunch", "See you at noon");
        int id = server.fetchOneMessage();
        // Puts the first message in Junk, so it should be the only one left once the list is
        // narrowed to that folder.
        server.database.updateMessageFolder(id, withFolder(server.database.getMessage(id), "Junk"));
        server.deliver("carol@localhost.test", "Budget", "two");
        server.fetchOneMessage();
        org.robolectric.android.controller.ActivityController<com.actionbarsherlock.app.SherlockFragmentActivity> host =
                Robolectric.buildActivity(com.actionbarsherlock.app.SherlockFragmentActivity.class).setup();
        ReceiveEmailFragment inbox = new ReceiveEmailFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, inbox, "ReceiveEmailFragment").commit();
        host.get().getSupportFragmentManager().executePendingTransactions();

        // The groupAll control starts the folder list activity, whose intent is taken from the
        // host below.
        inbox.getView().findViewById(R.id.groupAll).performClick();
        MailFoldersFragment folders = Robolectric.buildActivity(MailFoldersFragment.class,
                shadowOf(host.get()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) folders.findViewById(R.id.mail_list);
        for (int i = 0; i < folders.folders.size(); i++) {
            if ("Junk".equals(folders.folders.get(i).getPath())) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Pausing and resuming the host returns to the mailbox screen, so the list can show the
        // chosen folder.
        host.pause().resume();

        // Only Lunch, the message in Junk, must be listed, and Budget must stay out.
        EmailMailServer.waitFor(() -> inbox.emailListAdapter.getGroupCount() == 1 && inbox.emailListAdapter.getChildrenCount(0) == 1
                && "Lunch".equals(((enc.dallas.kryptonemail.model.MessageHeader) inbox.emailListAdapter.getChild(0, 0)).getSubject()));
    }

    /**
     * Sets the folder through the reply-to field and returns the same object, so it can be passed
     * straight to updateMessageFolder.
     */
    private static enc.dallas.kryptonemail.model.MessageHeader withFolder(enc.dallas.kryptonemail.model.MessageHeader message, String folder) {
        message.setReplyTo(folder);
        return message;
    }
}
