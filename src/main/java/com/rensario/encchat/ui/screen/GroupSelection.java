/*
 * Contact picker with check boxes whose behaviour depends on the int "mode" intent extra: create a
 * group, pick email contacts, or add participants. onResume subscribes to ContactManager and
 * queues a refresh on BackgroundExecutor; contact lists are built by getContactsForMode, minus
 * already present ids, and are handed to the UI thread through updateContactList. The adapter
 * keeps the checked state, and updateSelectedCount and updateAddButton reflect it on the add
 * button. handleNextButton finishes according to mode: it starts MUCCreateScreen with the selected
 * contacts, or it returns names or ids through setResult. The static instance field points at the
 * live activity from onCreate until onDestroy.
 */
package com.rensario.encchat.ui.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.encchat.analytics.AnalyticsTracker;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.adapters.GroupSelectionAdapter;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.ContactUpdateType;
import com.rensario.encchat.model.update.UpdateEvent;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.settings.AppSettings;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Displays contact list with check box.
 * 
 */
@SuppressLint("NewApi")
public class GroupSelection extends com.actionbarsherlock.app.SherlockFragmentActivity implements ChatEventListener {

    private final String logTag = GroupSelection.class.getSimpleName();

    /** An instance of context */
    public static Activity instance;

    /** Intent extra key for the mode */
    public static final String MODE_EXTRA = "mode";

    /**
     * The modes are 11, 12 and 17. The default of 0 matches none of them, so such a screen has no
     * initial participants, the group hint, and a next action that does nothing.
     */
    public final static int MODE_CREATE_GROUP = 0xB;
    public final static int MODE_ADD_EMAIL = 0xC;
    public final static int MODE_ADD_PARTICIPANTS = 0x11;

    int mode = 0;
    // An instance of analytics tracker
    private AnalyticsTracker contactManager;
    EditText filterEditText;
    GroupSelectionAdapter contactAdapter;
    String hintText;
    TextView manualGroupText;
    ImageView resetTextImage = null;
    private Button addContactsButton;

    private final int initialFlag = 1;
    private ArrayList<String> existingParticipants;
    public static final String EXTRA_EXISTING_PARTICIPANTS = "EXISTED_PATICIPANTS";
    public static final String EXTRA_SELECTED_CONTACTS = "SELECTED_CONTACTS";
    boolean isFirstLoad = true;
    /**
     * Holds the single menu item so setCloseColor can retitle it after onCreateOptionsMenu.
     */
    private com.actionbarsherlock.view.MenuItem[] menuItems = new com.actionbarsherlock.view.MenuItem[1];

    /** Build next intent */
    private Intent buildIntent(Context context, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(context, activityClass);
        if (bundle != null){
            intent.putExtras(bundle);
        }
        return intent;
    }

    //get existing paticipants
    private ArrayList<String> getInitialParticipants(Intent intent) {
        ArrayList<String> initialParticipants = new ArrayList<String>();
        switch (mode) {
            case MODE_ADD_PARTICIPANTS:
                String exitingJids[] = intent.getStringArrayExtra(EXTRA_EXISTING_PARTICIPANTS);
                if (exitingJids != null) {
                    Collections.addAll(initialParticipants, exitingJids);
                }
                break;
            case MODE_CREATE_GROUP:
                initialParticipants.add(AppSettings.getActivationSecret());
                break;
        }
        return initialParticipants;
    }

    //exclude the existing participants
    private ArrayList<Contact> excludeParticipants(ArrayList<Contact> candidates, ArrayList<String> existingParticipants) {
        ArrayList<Contact> excludedParticipants = new ArrayList<Contact>();
        for(Contact contact : candidates) {
            if(existingParticipants.contains(contact.getContactId())) {
                excludedParticipants.add(contact);
            }
        }
        for(Contact contact : excludedParticipants) {
            candidates.remove(contact);
        }
        return candidates;
    }

    /**
     * Posts to the UI thread, so the list can be handed over from a background thread.
     */
    void updateContactList(final ArrayList<Contact> allContacts) {
        runOnUiThread(new GroupListUpdateRunnable(this, allContacts));
    }

    /**
     * Email mode starts from approved contacts that have a username; the other modes start from
     * all approved contacts. existingParticipants must already be set, which onCreate does before
     * onResume triggers a refresh.
     */
    ArrayList<Contact> getContactsForMode(int mode) {
        // exclude existing participants from candidate contact list
        return excludeParticipants((mode == MODE_ADD_EMAIL) ? ContactManager.getInstance().getApprovedWithUsername() : ContactManager.getInstance().getContactsOfType(ContactState.APPROVED), existingParticipants);
    }

    private void setupViews(){
        // The manual-group text and the reset icon start hidden. The adapter's selection limit
        // comes from getMaxSelection.
        setContentView(R.layout.group_selection);
        ListView contactListView = (ListView) findViewById(R.id.listView1);
        filterEditText = (EditText) findViewById(R.id.editTextFilterContact);
        addContactsButton = (Button) findViewById(R.id.gc_add_contacts);
        manualGroupText = (TextView) findViewById(R.id.text_manual_group);
        manualGroupText.setVisibility(View.GONE);
        resetTextImage = (ImageView)findViewById(R.id.imageViewResetText);
        resetTextImage.setVisibility(View.GONE);

        contactListView.setOnItemClickListener(itemClickListener);
        resetTextImage.setOnClickListener(resetClickListener);
        filterEditText.addTextChangedListener(filterWatcher);

        contactAdapter = new GroupSelectionAdapter(this);
        contactAdapter.setSelectionLimit(getMaxSelection());
        contactListView.setAdapter(contactAdapter);
        contactListView.requestFocus();
    }
    /**
     * This method setting up action bar
     */
    private void setupActionBar() {

            final com.actionbarsherlock.app.ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setDisplayShowTitleEnabled(true);
    }

    /**
     * Colours the whole "close" string and sets it as the title of menuItems[0], so it is valid
     * only after onCreateOptionsMenu has filled that slot.
     */
    private void setCloseColor(int color) {
        SpannableString s = new SpannableString(getString(R.string.close));
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
        menuItems[0].setTitle(s);
    }

    /**
     * Every mode, including unknown ones, falls through to -1.
     */
    private int getMaxSelection() {
        switch(mode) {
            case MODE_ADD_EMAIL:
            case MODE_CREATE_GROUP:
            case MODE_ADD_PARTICIPANTS:
                break;
        }
        return -1;
    }

    private String getHintForMode() {
        String hint = "";
        switch (mode) {
            case MODE_ADD_EMAIL:
                hint = this.getString(R.string.ok_text_add_email);
                break;
            case MODE_CREATE_GROUP:
                hint = this.getString(R.string.muc_msg);
                break;
            case MODE_ADD_PARTICIPANTS:
                hint = this.getString(R.string.profile_info_text_14);
                break;
            default:
                hint = this.getString(R.string.muc_msg);
        }
        return hint;
    }

    private TextWatcher filterWatcher = new GroupFilterWatcher(this);

    /**
     * The count is read on the calling thread, and only the resulting value is posted to the UI
     * thread.
     */
    final void updateSelectedCount() {
        final int count = contactAdapter.getCheckedCount();
        runOnUiThread(new GroupSelectionRunnable(this, count));
    }

    private void refreshContacts() {
        BackgroundExecutor.submitSerial(new GroupRefreshRunnable(this));
    }

    private void closeScreen() {
        finish();
    }

    /** Next button onClickListener */
    private View.OnClickListener addClickListener = new GroupSelectionClearListener(this);

   final void handleNextButton() {
        // With nothing checked, a toast asks for at least one contact and nothing else happens.
        if (contactAdapter.getCheckedCount() > 0) {
            Bundle b = new Bundle();
            Intent intent = null;
            switch(mode) {
                case MODE_CREATE_GROUP:
                    ArrayList<Contact> selectedContacts = contactAdapter.getCheckedItems();
                    if(selectedContacts.size() == 0) {
                        AppLogger.logError(logTag, "handleNextButton: selected contact is empty @@");
                    }
                    // Create group passes the checked Contact objects on as serializable data,
                    // waits for a result with request code 0, and records an analytics event.
                    b.putSerializable("arrData", selectedContacts);
                    intent = buildIntent(this, MUCCreateScreen.class, b);
                    this.startActivityForResult(intent, 0);
                    contactManager.trackEvent("Chat", "Compose", "Create Group");
                    break;
                case MODE_ADD_EMAIL:
                    intent = new Intent();
                    // Email mode returns selected names under EMAIL_LIST. Participants mode
                    // returns selected ids as a String array under EXTRA_SELECTED_CONTACTS. Both
                    // then finish.
                    intent.putStringArrayListExtra("EMAIL_LIST", contactAdapter.getSelectedNames());
                    GroupSelection.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
                case MODE_ADD_PARTICIPANTS:
                    ArrayList<String> addedParticipants = this.contactAdapter.getSelectedIds();
                    String[] participants = addedParticipants.toArray(new String[addedParticipants.size()]);
                    intent = new Intent();
                    intent.putExtra(EXTRA_SELECTED_CONTACTS, participants);
                    GroupSelection.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                    break;
            }
        } else {
            // Inform user to select at least 1 contact
            Toast.makeText(this, this.getResources().getString(R.string.ok_text_select_least_one_contact), Toast.LENGTH_SHORT).show();
        }
    }

    final void updateAddButton() {
        int count = contactAdapter.getCheckedCount();
        // The button is hidden when nothing is checked. Otherwise it shows a count: for example, 3
        // of 10 checked fills "[COUNT]" with "3", while 10 of 10 uses the select-all text.
        if(count == 0) {
            addContactsButton.setVisibility(View.GONE);
        } else {
            addContactsButton.setVisibility(View.VISIBLE);
            if (count == contactAdapter.getAllItemCount()) {
                addContactsButton.setText(this.getString(R.string.add_selected_all));
            }
            else {
                addContactsButton.setText(this.getString(R.string.add_selected).replace("[COUNT]", String.valueOf(count)));
            }
        }
    }
    /** Contact selection onItemClickListener */
    private AdapterView.OnItemClickListener itemClickListener = new GroupItemClickListener(this);

    private View.OnClickListener resetClickListener = new GroupClearTextListener(this);

    @Override
    public void onChatEvent(UpdateEvent event) {
        // Other event classes are ignored. Status, name and image changes only trigger a redraw on
        // the UI thread, while any other contact update reloads the whole list in the background.
        if (event instanceof ContactUpdate) {
            ContactUpdateType type = ((ContactUpdate) event).getType();
            switch (type) {
                case UPDATE_STATUS:
                case UPDATE_NAME:
                case UPDATE_IMAGE:
                    runOnUiThread(new GroupSelectionRefreshRunnable(this));
                    break;
                default:
                    this.refreshContacts();
            }
        }
    }

    /**
     * On create
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.enableSecureWindow(this);
        // setupViews must run before the add button is used and before updateSelectedCount reads
        // the adapter. existingParticipants is set here, before onResume triggers the first
        // refresh.
        instance = this;
        contactManager = new AnalyticsTracker(this);
        Intent intent = this.getIntent();

        mode = intent.getIntExtra(MODE_EXTRA, 0);
        setupViews();

        setupActionBar();

        addContactsButton.setVisibility(View.GONE);
        addContactsButton.setOnClickListener(addClickListener);

        existingParticipants = getInitialParticipants(intent);
        hintText = getHintForMode();

        updateSelectedCount();
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        menu.clear();
        // Item id 1 is shown as an action, and onOptionsItemSelected finishes the screen for it.
        menuItems[0] = menu.add(0, 0x1, 0, R.string.next);
        menuItems[0].setShowAsAction(6);
        menuItems[0].setEnabled(true);
        setCloseColor(this.getResources().getColor(R.color.white));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * On destroy
     */
    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Action bar options menu
     * @param item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 0x1) {
            closeScreen();
        } else if (itemId == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so every selection counts as handled.
        return true;
    }

    @Override
    protected void onPause() {
        // The listener is removed on pause and added again on resume, so contact events reach only
        // a visible screen; each resume also reloads the list.
        ContactManager.getInstance().removeListener(this);
        OfflineManager.getInstance(this).onActivityEnd();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ContactManager.getInstance().addListener(this);
        OfflineManager.getInstance(this).onActivityStart();
        refreshContacts();
    }

}
