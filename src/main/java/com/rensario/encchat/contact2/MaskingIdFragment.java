package com.rensario.encchat.contact2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import account.json.AccountJsonParser;
import com.actionbarsherlock.app.ActionBar;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.main.MainFragment;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.UpdateEvent;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.drasarex.sdk.log.Logger;

/**
 * Screen for finding a contact by an 8-character masking id, then sending or approving a friend
 * request. Lookups run on the background pool, and view changes are posted back through
 * activity.runOnUiThread.
 */
public class MaskingIdFragment extends MainFragment implements ChatEventListener {
    private static final String TAG = "MaskingIDFragment";

    private ViewGroup rootView;

    EditText searchField;
    ImageView photoView;
    TextView maskingIdText;
    ImageView resetImage;
    Button addButton;
    RelativeLayout addLayout;
    LinearLayout noResultLayout;

    LoadingScreen progressScreen;
    Context appContext;

    /**
     * Listeners are created once per fragment. RefreshContactTask attaches sendClickListener for
     * NEW_REQUEST contacts and otherClickListener for any state other than NEW_REQUEST or
     * APPROVED.
     */
    private TextWatcher searchWatcher = new SearchTextWatcher(this);
    View.OnClickListener sendClickListener = new SendClickListener(this);
    View.OnClickListener otherClickListener = new ConnectivityClickListener(this);

    /**
     * Written by SearchContactTask on a pool thread and replaced by onChatEvent. It is null when
     * the last search found nothing.
     */
    Contact selectedContact;
    /**
     * True while the success dialog is up, and onChatEvent ignores updates meanwhile. Both dialog
     * buttons set it back to false.
     */
    boolean dialogShown = false;
    ContactNameFormatter nameFormatter;

    /**
     * Show message from resource.
     *
     * @param messageId message resource Id
     */
    private void showMessageRes(int messageId) {
        showToast(getString(messageId));
    }

    /**
     * Refresh the contact.
     *
     * @param contact contact to refresh
     */
    void refreshContact(Contact contact) {
        // RefreshContactTask also accepts a null contact, which shows the no-result state.
        activity.runOnUiThread(new RefreshContactTask(this, contact));
    }

    /**
     * Handle the result of send request.
     *
     * @param contact contact clicked
     * @param result  result came from server
     */
    void handleSendResult(Contact contact, int result) {
        // 8502 and 4092 log one extra line, then fall through to the same success handling as
        // 1000. Every other status is shown as a send error.
        switch (result) {
            case 8502:
            case 4092:
                AppLogger.logDebug(TAG, " handleSendRequestResult: approve contact: " + contact.getContactId());
            case 1000:
                activity.runOnUiThread(new ShowApproveSuccessTask(this));
                Logger.getInstance().logError(MaskingIdFragment.class.getSimpleName(), "FRIEND_REQUEST_SEND",
                        "Success", "MASKINGID", AppSettings.getActivationKey());
                AppLogger.logDebug(TAG, " handleSendRequestResult: send request to: " + contact.getContactId());
                break;
            default:
                activity.runOnUiThread(new ShowSendErrorTask(this));
                Logger.getInstance().logInfo(MaskingIdFragment.class.getSimpleName(), "FRIEND_REQUEST_SEND",
                        "Complete error: No response", "MASKINGID", AppSettings.getActivationKey());
                break;
        }
    }

    /**
     * Handle the send add request error.
     *
     * @param contact   contact the request was sent to
     * @param errorCode error code came from server
     */
    void handleRequestError(Contact contact, String errorCode) {
        // Only 4095 and 4093 lower the badge count and refresh the profile. Any other code,
        // including null, shows the connectivity message, since equals(null) is false.
        if (!String.valueOf(4095).equals(errorCode)
                && !String.valueOf(4093).equals(errorCode)) {
            showConnectedMessage();
        } else {
            //remove request count
            decrementBadgeCount();
            showMessageRes(R.string.unavailable_request);
            activity.runOnUiThread(new ProfileUpdateRunnable(this, contact));
        }
    }

    /**
     * Search for the contact.
     *
     * @param query the masking id
     */
    void searchContact(String query) {
        // Progress is shown before the task is queued, and SearchContactTask hides it again.
        showProgress();
        BackgroundExecutor.submitToPool(new SearchContactTask(this, query));
    }

    /**
     * Look up contact from the given masking Id.
     *
     * @param maskingId masking id
     * @return contact found
     */
    Contact lookupContact(String maskingId) {
        // Null means an invalid id, your own id, a server error or a parse failure. Callers show
        // all of these as no result.
        Contact foundContact = null;

        //1) validate the masking Id
        if (!isValidMaskingId(maskingId)) {
            return foundContact;
        }

        //2) check for your own masking Id
        String accountId = AppSettings.getActivationKey();
        // The comparison ignores case, so "abcd1234" matches "ABCD1234".
        if (accountId.equalsIgnoreCase(maskingId)) {
            return foundContact;
        }

        //3) check from server to lookup the account
        String contactJson = ServerApi.requestFriendDetails(activity, maskingId);
        JsonResultHandler jsonResultHandler = new JsonResultHandler(contactJson);
        if (jsonResultHandler.hasError()) {
            int errorCode = jsonResultHandler.getStatusCode();

            switch (errorCode) {
                // 4113 also resets or removes the matching local contact before reporting no
                // result.
                case 4113:
                    showNoResult();
                    handleTerminatedAccount(maskingId);
                    break;
                case 4021:
                    showNoResult();
                    break;
                default:
                    //A problem occurs, ask the user to check network connectivity.
                    showConnectedMessage();
                    break;
            }

        } else { //the searched contact exists on server, start processing.
            //4) check from local db
            Contact localContact = ContactManager.getInstance().findByUsername(maskingId);

            // A local contact takes precedence over the server JSON, so its stored state decides
            // which button is shown.
            if (localContact != null) {
                //4.1) re-fetch the contact info when the contact is not approved
                if (!localContact.isApproved()) {
                    // The refresh runs separately; the current local object is returned without
                    // waiting for it.
                    BackgroundExecutor.submitToPool(new UpdateContactTask(this, localContact));
                }
                foundContact = localContact;

            } else {
                try {
                    //5) fetch new contact from json result
                    Contact parsedContact = AccountJsonParser.parseAccount(jsonResultHandler.getJsonObject("ACCOUNT"));

                    if (parsedContact != null) {
                        //remove the cached profile image of the new contact
                        AvatarImageLoader.getInstance(activity).removeProfileImage(parsedContact);
                    }
                    foundContact = parsedContact;
                } catch (Exception e) {
                    // A parse failure is only logged, leaving foundContact null, which is shown as
                    // no result.
                    AppLogger.logException(TAG, e);
                }
            }
        }

        return foundContact;
    }

    /**
     * Initialize views.
     */
    private void initViews() {
        maskingIdText = (TextView) rootView.findViewById(R.id.textview_contacts_masking_id);
        addButton = (Button) rootView.findViewById(R.id.buttonAdd);
        // setBackgroundResource replaces padding with the drawable's own. That is why the button
        // tasks reapply these 25px after changing the background.
        addButton.setPadding(25, 0, 25, 0);
        noResultLayout = (LinearLayout) rootView.findViewById(R.id.layout_no_found);
        addLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutAdd);
        LinearLayout filterLayout = (LinearLayout) rootView.findViewById(R.id.contact_add_masking_searchfield);
        searchField = (EditText) filterLayout.findViewById(R.id.editTextFilterMaskedContact);
        //auto input focus
        searchField.requestFocus();
        resetImage = (ImageView) filterLayout.findViewById(R.id.imageViewResetText);
        photoView = (ImageView) rootView.findViewById(R.id.imageview_contacts_photo);

        //listener
        resetImage.setOnClickListener(new ClearSearchClickListener(this));
        // Both result areas stay hidden until a search completes.
        addLayout.setVisibility(View.INVISIBLE);
        noResultLayout.setVisibility(View.INVISIBLE);
        searchField.addTextChangedListener(searchWatcher);
    }

    /**
     * Clear the friend data of a phone book contact.
     *
     * @param contact the contact to clear
     */
    private void clearContact(Contact contact) {
        // The pending request is deleted by the old contact id. This must happen before
        // setContactId("") blanks it.
        ContactDatabase.getInstance(KryptoApplication.getInstance()).deleteRequest(contact.getContactId());

        contact.setInternalId("");
        contact.setContactId("");
        contact.setJid("");

        // The entry stays a phone book contact only when it still has a phone number.
        if (Validator.isNotBlank(contact.getPhoneNumber())) {
            contact.setState(ContactState.PHONE_CONTACT);
        } else {
            contact.setState(ContactState.OTHER);
        }

        // Persisted only after every account field has been cleared.
        contact.saveInDatabase();
    }

    /**
     * Show dialog when friend request is sent successfully.
     */
    final void showAddSuccessDialog() {
        // Set even if the activity is gone, so onChatEvent stops refreshing either way.
        dialogShown = true;
        if (Validator.isActivityAlive(activity)) {
            StatusDialogBuilder addContactDialogBuilder = new StatusDialogBuilder(100, activity);
            // Not cancelable, so the user must choose Add More or OK; both reset dialogShown.
            addContactDialogBuilder.setCancelable(false);
            addContactDialogBuilder.setMessage(activity.getString(R.string.send_friend_request_successful));
            addContactDialogBuilder.setNegativeButton(activity.getString(R.string.add_more), new AddMoreDialogListener(this));
            addContactDialogBuilder.setPositiveButton(activity.getString(R.string.ok), new ExitDialogListener(this));
            addContactDialogBuilder.show();
        }
    }

    /**
     * Approve contact
     *
     * @param contact You contact
     */
    void approveContact(Contact contact) {
        // Disabled to block repeat taps while the approval runs in the background.
        addButton.setClickable(false);
        showProgress();
        BackgroundExecutor.submitToPool(new ApproveContactTask(this, contact));
    }

    /**
     * Handle when account has been terminated.
     *
     * @param maskingId masking Id of terminated account
     */
    private void handleTerminatedAccount(String maskingId) {
        // Phone book entries are kept but stripped of account data. Entries without a phone number
        // are removed entirely.
        Contact terminatedContact = ContactManager.getInstance().findByUsername(maskingId);

        if (terminatedContact == null) { //don't have that account in contact list
            AppLogger.logDebug(TAG, "Class(MaskingIDFragment) - Method(handleWhenAccountTerminated) - Line(250): Don't have terminated account in contact list");
        } else { //have that account in contact list
            if (Validator.isNotBlank(terminatedContact.getPhoneNumber())) { //the account is phonebook account
                AppLogger.logDebug(TAG, "Class(MaskingIDFragment) - Method(handleWhenAccountTerminated) - Line(254): Terminated account is phone book account, reset info");

                //clear friend info from contact
                clearContact(terminatedContact);
                ContactManager.getInstance().reset();

            } else { //the account is non-phone book account
                AppLogger.logDebug(TAG, "Class(MaskingIDFragment) - Method(handleWhenAccountTerminated) - Line(257): Terminated account is non-phone book account, delete");

                //remove the account
                ContactManager.getInstance().removeContact(terminatedContact);
            }
        }
    }

    /**
     * Display no connection message.
     */
    final void showNoConnection() {
        Validator.showInfoDialog(activity, R.string.no_connection_message);
    }

    /**
     * Show UI when approve success.
     *
     * @param contact contact approved
     */
    void onApproveSuccess(Contact contact) {
        AppLogger.logDebug(TAG, " approveSuccess: approve success: " + contact.getContactId());
        decrementBadgeCount();
    }

    /**
     * Validate the masking id.
     *
     * @param maskingId masking id to validate
     * @return true if valid
     */
    private boolean isValidMaskingId(String maskingId) {
        // Valid means exactly 8 characters, each a letter or digit per Character.isLetterOrDigit,
        // which also accepts non-ASCII ones. For example "AB12cd34" passes, "AB12-d34" fails and
        // null fails.
        boolean isValid = false;

        //validate the masking Id
        if ((!TextUtils.isEmpty(maskingId)) && (maskingId.length() == 8)) {
            isValid = true;
            for (int i = 0; i < maskingId.length(); i++) {
                if (!Character.isLetterOrDigit(maskingId.charAt(i))) {
                    isValid = false;
                    break;
                }
            }
        }

        return isValid;
    }

    /**
     * Show the has connection message.
     */
    final void showConnectedMessage() {
        Validator.showInfoDialog(activity, R.string.has_connection_message);
    }

    /**
     * Sending friend add request.
     *
     * @param contact contact being sent
     */
    void sendFriendRequest(Contact contact) {
        // Disabled until SendRequestTask finishes and re-enables it.
        addButton.setClickable(false);
        showProgress();
        Logger.getInstance().logError(MaskingIdFragment.class.getSimpleName(), "FRIEND_REQUEST_SEND",
                "Begin", "MASKINGID", AppSettings.getActivationKey());
        BackgroundExecutor.submitToPool(new SendRequestTask(this, contact));
    }

    /**
     * Show toast message.
     *
     * @param message message to show
     */
    private void showToast(String message) {
        // The message is dropped silently when the activity is no longer alive.
        if (Validator.isActivityAlive(activity)) {
            activity.runOnUiThread(new ShowToastTask(this, message));
        }
    }

    /**
     * Decrement the add contact request badge count.
     */
    private void decrementBadgeCount() {
        app = AppPreferences.initInstance(activity);
        int contact_ok_state = app.getContactOk();
        // Never goes below zero: 3 becomes 2, while 0 stays 0.
        if (contact_ok_state > 0)
            app.setContactOk(contact_ok_state - 1);
    }

    /**
     * Display contact details into the view.
     *
     * @param contact contact object
     */
    final void displayContact(Contact contact) {
        // A null contact is only logged, and the views keep their current content.
        if (contact == null) {
            AppLogger.logError(TAG, "displayContactIntoView: contact is null");
            return;
        }

        activity.runOnUiThread(new DisplayContactTask(this, contact));
    }

    /**
     * Show progress.
     */
    private void showProgress() {
        if (Validator.isActivityAlive(activity)) {
            activity.runOnUiThread(new ShowProgressTask(this));
        }
    }

    /**
     * Hide progress.
     */
    final void hideProgress() {
        if (Validator.isActivityAlive(activity)) {
            activity.runOnUiThread(new HideProgressTask(this));
        }
    }

    /**
     * Show the add button.
     */
    final void showAddButton() {
        activity.runOnUiThread(new ShowAddButtonTask(this));
    }

    /**
     * Show the approve button.
     */
    final void showApproveButton() {
        activity.runOnUiThread(new ShowApproveButtonTask(this));
    }

    /**
     * Show the added button.
     */
    final void showAddedButton() {
        activity.runOnUiThread(new ShowAddedButtonTask(this));
    }

    /**
     * Hide the add layout.
     */
    final void hideAddLayout() {
        activity.runOnUiThread(new HideAddLayoutTask(this));
    }

    /**
     * Show no search result layout.
     */
    final void showNoResult() {
        activity.runOnUiThread(new ShowNoResultTask(this));
    }

    /**
     * Hide no results layout.
     */
    final void hideNoResult() {
        activity.runOnUiThread(new HideNoResultTask(this));
    }

    @Override
    public void onChatEvent(UpdateEvent event) {
        // Refreshes only when the event's contact has the selected contact's id and the search
        // field still holds the selected internal id.
        if (!dialogShown) {
            if (event instanceof ContactUpdate) {
                Contact contact = ((ContactUpdate) event).getContact();

                if (contact != null && selectedContact != null) {
                    // searchField is null until onCreateView has run.
                    String filterText = searchField == null ? "" : searchField.getText().toString();
                    if (filterText.equalsIgnoreCase(selectedContact.getInternalId())) {
                        if (contact.getContactId().equalsIgnoreCase(selectedContact.getContactId())) {
                            // Swaps in the updated object so later clicks act on the newest
                            // contact data.
                            if (selectedContact != contact) {
                                selectedContact = contact;
                            }

                            refreshContact(selectedContact);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for setTextAppearance in the button tasks.
        appContext = activity.getApplicationContext();
        nameFormatter = new ContactNameFormatter(activity);

        //setup actionbar
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle(activity.getResources().getString(R.string.add_contacts_activity_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        // Not attached here, because the fragment framework adds the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_add_masking, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading dialog so it does not outlive the screen.
        hideProgress();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        OfflineManager.getInstance(activity).onActivityEnd();
        // Removed here and re-added in onResume, so no contact events arrive while the screen is
        // paused.
        ContactManager.getInstance().removeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ContactManager.getInstance().addListener(this);
        OfflineManager.getInstance(activity).onActivityStart();
        // The offline warning is shown again on every resume while disconnected.
        if (!Validator.isNetworkConnected(activity)) {
            showNoConnection();
        }
    }
}
