package com.rensario.encchat.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.activities.MaskingIdCopyHelper;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.UpdateEvent;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.ui.screen.LoadingScreen;

/**
 * This class Represents an upper screen which allows user to view
 * the personal information of a contact. It includes all options which
 * user can use to customize the settings for a particular contact.
 */
public class ProfileHome extends com.actionbarsherlock.app.SherlockFragmentActivity implements View.OnClickListener, ChatEventListener
{
    public static final String FILE_TYPE_KEY = "fileType";
    public static final String JID_KEY = "jid";
    public static final String LOG_TAG = "ProfileHome";
    public static final String JID_EXTRA = "JID";
    /**
     * Class-wide, so every open profile screen shares it. loadContactData sets it from the
     * contact, BlockToggleRunnable flips it after a successful call, and BlockClickListener reads
     * it to choose block or unblock.
     */
    static Boolean isBlocked = true;
    /**
     * Item id of the Save action; onOptionsItemSelected matches on it.
     */
    private final int saveMenuId = 1;
    Context context;
    String jid;
    Contact contact;
    private ImageView photoView;
    private TextView maskIdView;
    private TextView statusView;
    private EditText displayNameView;
    private RelativeLayout mediaLayout;
    private TextView mediaCountView;
    private CheckBox alertCheckBox;
    private CheckBox soundCheckBox;
    private CheckBox encryptCheckBox;
    private Button clearButton;
    Button blockButton;
    private String kryptoMaskId;
    private String displayName;
    private String statusText;
    /**
     * Holds exactly the none_media string when the contact has no files. MediaClickListener
     * compares against that string to decide whether to open the media list.
     */
    String mediaCountText = KryptoApplication.getInstance().getResources().getString(R.string.none_media);
    private Boolean alertEnabled = true;
    private Boolean soundEnabled = true;
    private Boolean encryptEnabled = true;
    private ContactNameFormatter formatter;
    /**
     * Holds the Save item created in onCreateOptionsMenu.
     */
    public com.actionbarsherlock.view.MenuItem[] optionsMenuItems = new com.actionbarsherlock.view.MenuItem[1];

    // Activity constructor
    public ProfileHome()
    {

    }


    /**
     * Shown when the network check fails before a block or unblock.
     */
    void showNoConnectionMessage(Activity activity)
    {
        Validator.showInfoDialog(activity, R.string.no_connection_message);
    }

    /**
     * Initialize the activity
     * 
     * @param savedInstanceState the Activity's previous saved state
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppUtils.enableSecureWindow(this);
        setContentView(R.layout.profile_view_v2);
        com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.profile_home));
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Initializing the views
        photoView = (CircleImageView) findViewById(R.id.profile_photo);
        maskIdView = (TextView) findViewById(R.id.textview_krypto_mask_id);
        maskIdView.setOnClickListener(this);
        statusView = (TextView) findViewById(R.id.acc_status);
        displayNameView = (EditText) findViewById(R.id.et_display_name);
        mediaLayout = (RelativeLayout) findViewById(R.id.view_all_media);
        mediaCountView = (TextView) findViewById(R.id.tv_all_media);
        alertCheckBox = (CheckBox) findViewById(R.id.cb_alert);
        soundCheckBox = (CheckBox) findViewById(R.id.cb_sound);
        encryptCheckBox = (CheckBox) findViewById(R.id.cb_encrypt);
        clearButton = (Button) findViewById(R.id.btn_clear);
        blockButton = (Button) findViewById(R.id.btn_block);
        context = getApplicationContext();
        // The contact is looked up by the JID extra. A missing extra or an unknown id ends in the
        // null branch below.
        jid = getIntent().getStringExtra(JID_EXTRA);
        contact = ContactManager.getInstance().findById(jid);
        if (contact == null)
        {
            AppLogger.logError(LOG_TAG, "onCreate: contact = null");
            // Calling finish() from onCreate skips onStart and onResume, so loadContactData and
            // refreshViews never run with a null contact.
            finish();
        }
        else
        {
            formatter = new ContactNameFormatter(context);
            // The block button is offered only for approved contacts.
            if (contact.getState() != ContactState.APPROVED)
            {
                blockButton.setVisibility(View.GONE);
            }

            // Display user image
            AvatarImageLoader.getInstance(this).displayContactAvatar(contact, photoView);

            // Adding click functionality to the displayed image
            photoView.setOnClickListener(new AvatarClickListener(this));

            // Adding the current activity to the contactmanagers listeners.
            ContactManager.getInstance().addListener(this);
        }
    }

    /**
     * Defines how to react to the events. This depends on the event
     * type, and therefore we switch according to the event type received.
     * @param event Event data
     */
    void onContactEvent(final ContactUpdate event)
    {
        Contact eventContact = event.getContact();

        // This is a reference comparison. Only events carrying the same Contact object that
        // ContactManager returned in onCreate are handled.
        if (eventContact == null || eventContact != contact)
        {
            return;
        }

        switch (event.getType())
        {
            case UPDATE_STATUS:
                statusView.setText(formatter.format(contact.getStatusMessage()));
                break;
            case UPDATE_NAME:
                displayNameView.setText(formatter.format(contact.getNumber()));
                break;
            case UPDATE_IMAGE:
                AvatarImageLoader.getInstance(this).displayContactAvatar(contact,
                        photoView);
                break;
            case DELETE_FRIEND:
                if (contact.getState() != ContactState.APPROVED)
                {
                    blockButton.setVisibility(View.GONE);
                }
                // fall through: a deleted friend may also close this screen
            case TERMINATED:
                // Only the screen showing this contact closes.
                if (Validator.equals(eventContact.getContactId(), jid))
                {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the message used when blocking or unblocking failed.
     * 
     * @param activity activity
     */
    void showConnectedMessage(Activity activity)
    {
        Validator.showInfoDialog(activity, R.string.has_connection_message);
    }

    /**
     * Performs the Block or Unblock business logic on a background thread.
     * 
     * @param type The operation mode: Block or Unblock
     */
    void toggleBlock(int type)
    {
        // The dialog is shown on the UI thread before the worker starts. BlockStateUpdateRunnable
        // and BlockFailedRunnable each dismiss it.
        LoadingScreen blockScreenTask = new LoadingScreen(this);
        blockScreenTask.showDialog();
        new Thread(new BlockToggleRunnable(this, type, blockScreenTask)).start();
    }

    /**
     * Convenience method to check if the current Activity is connected
     * to any type of network.
     * 
     * @param activity activity
     * @return network connected ?
     */
    boolean isNetworkAvailable(Activity activity)
    {
        return Validator.isNetworkConnected(activity);
    }

    /**
     * Updates the local cache of the values of contact data and preferences.
     */
    private void loadContactData()
    {
        isBlocked = contact.isSynced();

        kryptoMaskId = contact.getInternalId();
        try
        {
            displayName = getIntent().getStringExtra("DISPLAY_NAME");
        }
        catch (Exception e)
        {
            displayName = contact.getNumber();
        }
        // Without a DISPLAY_NAME extra, the name falls back to the mask id.
        if (displayName == null)
        {
            displayName = kryptoMaskId;
        }

        statusText = contact.getStatusMessage();

        // Each checkbox is backed by one contact flag: alert by verified, sound by online, encrypt
        // by trusted. saveDisplayedName writes them back with the same pairing.
        alertEnabled = contact.isVerified();
        soundEnabled = contact.isOnline();
        encryptEnabled = contact.isTrusted();

        ContactDatabase database = ContactDatabase.getInstance(context);
        int noFiles = database.countFilesByJid(jid);

        // For example, 3 stored files gives "3", and 0 gives the none_media text.
        if (noFiles > 0)
        {
            mediaCountText = String.valueOf(noFiles);
        }
        else
        {
            mediaCountText = KryptoApplication.getInstance().getResources().getString(R.string.none_media);
        }
    }

    /**
     * Deploys the Activity UI according to local cache data.
     */
    private void refreshViews()
    {
        displayNameView.setText(formatter.format(displayName));
        mediaCountView.setText(mediaCountText);
        maskIdView.setText(kryptoMaskId);
        String status = statusText;
        // A status equal to AppConfig.OK_AVAILABLE_TEXT, ignoring case, is replaced by the
        // localized "available" text. Any other status is shown formatted.
        if (AppConfig.OK_AVAILABLE_TEXT.equalsIgnoreCase(status))
        {
            statusView.setText(KryptoApplication.getInstance().getResources().getString(R.string.textview_what_up_available));
        }
        else
        {
            statusView.setText(formatter.format(status));
        }
        blockButton.setText(isBlocked ? getResources().getString(R.string.profilehome_btnUnblock) : getResources()
                .getString(R.string.profilehome_blockthiscontact));
        alertCheckBox.setChecked(alertEnabled);
        soundCheckBox.setChecked(soundEnabled);
        encryptCheckBox.setChecked(encryptEnabled);
        // Listeners are recreated on every resume and replace the previous ones.
        clearButton.setOnClickListener(new ClearChatClickListener(this));
        blockButton.setOnClickListener(new BlockClickListener(this));
        mediaLayout.setOnClickListener(new MediaClickListener(this));
    }

    /**
     * Creates option menus
     * 
     * @param menu The options menu in which you place your items.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        // Add menu items.
        optionsMenuItems[0] = menu.add(0, saveMenuId, 0, R.string.save);
        // 6 = always shown in the action bar, with text
        optionsMenuItems[0].setShowAsAction(6);
        optionsMenuItems[0].setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Processes option menus selected
     * 
     * @param item The menu item that was selected.
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        else if (item.getItemId() != saveMenuId)
        {
            // Everything other than Home and Save is left to the superclass.
            return super.onOptionsItemSelected(item);
        }
        else
        {
            // saveDisplayedName finishes the activity itself.
            saveDisplayedName();
        }

        return true;
    }

    /**
     * Saves any changes on the display name and preferences of the contact.
     */
    private void saveDisplayedName()
    {
        try
        {
            String editName = displayNameView.getText().toString().trim();
            // An empty or whitespace-only name resets the contact instead of renaming it.
            if (editName.isEmpty())
            {
                // reset displayName
                contact.refreshJid();
                ContactManager.getInstance().removeListener(contact);
            }
            else
            {
                // For example, "Alice" becomes "Alice_Jid". The contact is stored only if
                // updateJidIfValid accepts it.
                String newJid = editName + "_Jid";
                if (contact.updateJidIfValid(newJid))
                {
                    ContactManager.getInstance().removeListener(contact);
                }
            }

            // Reached only if the name step did not throw. An exception there skips saving the
            // three flags as well.
            boolean preferredTrusted = encryptCheckBox.isChecked();

            contact.setTrusted(preferredTrusted);

            boolean preferredVerified = alertCheckBox.isChecked();

            contact.setVerified(preferredVerified);

            boolean preferredOnline = soundCheckBox.isChecked();

            contact.setOnline(preferredOnline);

            contact.updateInDatabase();
        }
        catch (Exception e)
        {
            AppLogger.logError(LOG_TAG, "checkSavingDisplayedName: " + e);
        }

        // Runs even after a logged failure, so the screen closes whether or not the save worked.
        finish();
    }

    @Override
    public void onChatEvent(final UpdateEvent event)
    {
        // Other event types are ignored.
        if (event instanceof ContactUpdate)
        {
            // Handle the event on the UI thread, as it touches the views.
            Validator.runOnMainThread(new ContactEventRunnable(this, event));
        }
    }

    /**
     * Called whenever the Back button is pressed.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Unregisters this activity from the contact manager's listeners.
     */
    @Override
    protected void onDestroy()
    {
        // Also runs when onCreate finished early without adding the listener.
        ContactManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Executes the business logic for the App when this Activity is paused.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with onActivityStart in onResume.
        OfflineManager.getInstance(this).onActivityEnd();
    }

    /**
     * Reloads the contact data and refreshes the views.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        OfflineManager.getInstance(this).onActivityStart();
        // Reloaded on every resume, so changes made on other screens show up on return.
        loadContactData();
        refreshViews();
    }

    /**
     * Click listener for the clicking action on a button.
     */
    @Override
    public void onClick(View v)
    {
        if (v == maskIdView)
        {
            // The copy dialog is offered only when a mask id is shown.
            if (maskIdView.getText().toString().length() > 0)
            {
                MaskingIdCopyHelper maskingIdHelper = new MaskingIdCopyHelper(this);
                maskingIdHelper.showCopyMaskingIdDialog(v);
            }
        }
    }
}
