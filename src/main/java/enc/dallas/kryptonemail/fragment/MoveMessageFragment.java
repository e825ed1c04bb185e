/*
 * Shows the folders a message can be moved into and lets the user start creating a new folder for
 * the move. onCreate reads the message ids from the "list_email" extra and loads folders from
 * DatabaseHelper, creating the defaults first if none exist. It drops the Drafts, Sent, Outbox and
 * Server folders, then gives each remaining folder an icon resource id and a total message count
 * for the current account before handing the list to a MailboxAdapter. The static activity field
 * lets NewFolderFragment close this screen once a folder has been created.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.adapter.MailboxAdapter;
import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.MailboxFolder;

import java.util.ArrayList;
import java.util.List;

public class MoveMessageFragment extends BaseActivity {
    List<MailboxFolder> folders;
    DatabaseHelper store;
    /**
     * Set to the running instance in onCreate and cleared in onDestroy; NewFolderFragment finishes
     * it through this field and then nulls it after creating a folder.
     */
    public static Activity activity;

    private Context context;

    int selectedIndex = -1;

    private String email;

    /**
     * String ids of the messages being moved, forwarded unchanged to NewFolderFragment; stays null
     * when the activity is started without extras.
     */
    ArrayList<String> emailList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_fragment_email_services);

        context = this;

        activity = this;
        Resources res = context.getResources();
        ActionBar actionBar = getSupportActionBar();
        // Of the mask 16 (DISPLAY_SHOW_CUSTOM), only that bit changes, and 8 & 16 is 0, so the
        // custom view is turned off while the title bit (8) is left as it was.
        getSupportActionBar().setDisplayOptions(8, 16);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_move_message));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        store = DatabaseHelper.getInstance(context);

        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            email = extras.getString("email");
            emailList = extras.getStringArrayList("list_email");
        }

        List<MailboxFolder> ranged_folders = store.getFolders();
        // An empty or null result triggers createFolders() and a second query, so a fresh store
        // still shows folders here.
        if (ranged_folders == null || ranged_folders.size() <= 0) {
            store.createFolders();
            ranged_folders = store.getFolders();
        }

        if (ranged_folders != null && ranged_folders.size() > 0) {
            folders = new ArrayList<MailboxFolder>();
            for (MailboxFolder workingFolder : ranged_folders) {
                String localizedName = workingFolder.getPath();

                AppLogger.logInfo("FOLDER", localizedName);
                AppLogger.logInfo("FOLDER_SENT", "Sent");

                // Folder paths are compared case-insensitively, so "SENT" or "drafts" are excluded
                // as well.
                if (!localizedName.equalsIgnoreCase("Drafts")
                        && !localizedName.equalsIgnoreCase("Sent")
                        && !localizedName.equalsIgnoreCase("Outbox")
                        && !localizedName.equalsIgnoreCase("Server")) {
                    folders.add(workingFolder);
                }
            }
        }

        if (folders != null && folders.size() > 0) {
            for (int i = 0; i < folders.size(); i++) {
                String localizedName = folders.get(i).getPath();
                // Builds a name such as "<package>:drawable/all_Trash"; getIdentifier returns 0
                // when no such drawable exists, and that value is what gets stored.
                int image = res.getIdentifier(KryptoApplication.getInstance()
                        .getPackageName() + ":drawable/all_" + localizedName,
                        null, null);
                // The drawable id is stored in the folder through setUnreadCount, which is the
                // field this screen uses for the icon.
                folders.get(i).setUnreadCount(image);
                // For every folder except inbox (any case), the id is replaced with the all_new
                // drawable, so only the inbox keeps its per-folder lookup; for example "Trash"
                // ends up with all_new.
                if (!localizedName.equalsIgnoreCase("inbox")) {
                    int newCountDefault = res.getIdentifier(getPackageName()
                            + ":drawable/all_new", null, null);
                    folders.get(i).setUnreadCount(newCountDefault);
                }
                // The count is limited to the account currently selected in AccountPrefs, so
                // folders shared by several accounts show only this account's messages.
                int currentAccountId = AccountPrefs.getInstance(context)
                        .getCurrentAccountId();
                int messageCountTotal = store.countMessagesInFolder(
                        folders.get(i).getPath(), currentAccountId);
                folders.get(i).setTotalCount(messageCountTotal);
            }
        }
        final ListView listView = (ListView) findViewById(R.id.mail_list);

        listView.setVisibility(ListView.VISIBLE);

        MailboxAdapter adapter = new MailboxAdapter(context, R.layout.mail_list_mailboxes_row,
                folders);

        listView.setAdapter(adapter);
        // Row clicks are handled by MoveFolderItemClickListener, which is given this activity.
        listView.setOnItemClickListener(new MoveFolderItemClickListener(this));

    }

    public MenuItem[] menuItems;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();

        // The item ids 0 and 1 given here are the cases matched in onOptionsItemSelected.
        menuItems = new MenuItem[2];

        menuItems[0] = menu.add(0, 0, 1,
                getResources().getString(R.string.ok_button_cancel));
        menuItems[1] = menu.add(0, 1, 2,
                getResources().getString(R.string.action_contacts_add));
        // 6 is SHOW_AS_ACTION_ALWAYS (2) plus SHOW_AS_ACTION_WITH_TEXT (4), so both items stay in
        // the bar with their labels.
        menuItems[0].setShowAsAction(6);
        menuItems[1].setShowAsAction(6);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Clearing the static before the superclass teardown leaves NewFolderFragment seeing null
        // instead of a destroyed screen.
        activity = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                isConsumed = true;
                break;
            case 0:
                finish();
                isConsumed = true;
                break;
            // Passes the same email and message ids on so the new folder can receive the messages;
            // this screen stays open, and NewFolderFragment finishes it after a successful create.
            case 1:
                isConsumed = true;
                NewFolderFragment folder = new NewFolderFragment();
                Intent intent = new Intent(MoveMessageFragment.this,
                        NewFolderFragment.class);
                intent.putExtra("email", this.email);
                intent.putStringArrayListExtra("list_email", emailList);
                startActivity(intent);
                break;
            default:
                break;
        }
        return isConsumed;
    }

}
