/*
 * Drives the add-contacts screen: it shows the verified phone number status, opens the masking-id
 * screen or the phone verification activity, and starts a contact sync. onCreate sets appState and
 * phoneNumberHelper, and onCreateView builds the views. onActivityCreated then starts the sync
 * through ContactSyncCallback, which writes a status into appState and calls back into
 * loadContactsAsync. reloadContacts and loadContactsAsync pass this fragment to work run on new
 * threads.
 */
package com.rensario.encchat.contact2;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.R;
import com.rensario.encchat.main.MainFragment;
import com.rensario.encchat.chat.ContactSyncHelper;

import enc.dallas.krypto.activation.ActivationPreferences;
import enc.dallas.krypto.activation.ActivationUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class SyncContactsFragment extends MainFragment
{

    /**
     * The listeners are built once here and attached in initViews.
     */
    public SyncContactsFragment()
    {
        refreshIntervalMs = 1000;
        syncState = 0;
        addContactsClick = new AddContactClickListener(this);
        maskingClick = new MaskingIdClickListener(this);
    }

    /**
     * State -1, with stored contacts and a syncState other than -1, starts UnknownJidFetcher on a
     * new thread. Any other state equal to syncState reloads asynchronously. With syncState 0:
     * state -1 and two contacts starts the fetcher, state 0 calls loadContactsAsync, and state 3
     * only refreshes contactList.
     */
    final void reloadContacts(int state)
    {
        AppLogger.logInfo("JuzChatContactsActivity", (new StringBuilder()).append("reloadThejzContacts_thread:").append(state).append(":").append(syncState).toString());
        contactList = DbFacade.getContactList(getSherlockActivity(), "jz_contacts", true);
        if (contactList.size() > 0 && state == -1 && state != syncState)
            (new Thread(new UnknownJidFetcher(this))).start();
        if (state != -1 && state == syncState)
            loadContactsAsync(null, true);
    }

    /**
     * Each call starts a fresh thread running CounterUpdateRunnable with the flag and the current
     * time in milliseconds. Calls are not merged, so two quick calls start two threads.
     */
    final void loadContactsAsync(Message result, boolean requiresUpdate)
    {
        long now = System.currentTimeMillis();
        (new Thread(new CounterUpdateRunnable(this, requiresUpdate, now))).start();
    }

    public void initViews()
    {
        addContactsButton = (Button)rootView.findViewById(R.id.button_add_sync_contacts);
        statusView = (TextView)rootView.findViewById(R.id.textview__add_sync_contacts_status);
        maskingRow = (RelativeLayout)rootView.findViewById(R.id.add_masking_id);
        maskingRow.setOnClickListener(maskingClick);
        addContactsButton.setOnClickListener(addContactsClick);
        // The status text is set here only when this helper's verified number is missing or empty.
        // Otherwise the layout's own text stays until onResume sets it.
        String verifiedMsisdn = new ContactSyncHelper(getActivity()).getVerifiedMsisdn();
        if (verifiedMsisdn == null || verifiedMsisdn.length() <= 0)
        {
            if (phoneNumberHelper.getVerifiedMsisdn().length() > 0)
                statusView.setText((new StringBuilder()).append("+").append(phoneNumberHelper.getVerifiedMsisdn()).toString());
            else
                statusView.setText(getResources().getString(R.string.setting_text_off));
        }
    }

    /**
     * Adds the masking-id screen only when none with the tag "MaskingID" is present, so repeated
     * taps do not stack copies. It replaces the contacts container and joins the back stack, so
     * Back returns here.
     */
    public void showMaskingIdFragment()
    {
        MaskingIdFragment maskingIdFragment = (MaskingIdFragment)getSherlockActivity().getSupportFragmentManager().findFragmentByTag("MaskingID");
        if (maskingIdFragment == null)
        {
            maskingIdFragment = new MaskingIdFragment();
            FragmentTransaction fragmentTransaction = getSherlockActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.contacts_container, maskingIdFragment, "MaskingID");
            fragmentTransaction.addToBackStack("MaskingID");
            fragmentTransaction.commit();
        }
    }

    /**
     * Builds a new ContactSyncCallback on each call, sets skip-sync, resets it and then starts it.
     * Its callbacks read appState, so this must run after onCreate.
     */
    public void performContactSync()
    {

            AppLogger.logInfo("SyncContacT:", "performContactSyncProcess xxxxxxxxxxxxxxxxx");
            ContactSyncCallback sync = new ContactSyncCallback(this, getSherlockActivity());
            sync.setSkipSync(true);
        	sync.onSyncReset();
            sync.startSync();
        
    }

    /**
     * Runs after onCreate and onCreateView, so appState and the views exist when sync callbacks
     * arrive.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        performContactSync();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        appState = AppPreferences.initInstance(getSherlockActivity());
        phoneNumberHelper = new ContactSyncHelper(getSherlockActivity());
        getSherlockActivity().getSupportActionBar().setTitle(getResources().getString(R.string.Add_Contacts));
        getSherlockActivity().getSupportActionBar().setHomeButtonEnabled(true);
        getSherlockActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        syncAction = "Action.ACTION_CONTACTS_REQUEST_SYNC_CONTACTS";
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = (ViewGroup)inflater.inflate(R.layout.layout_sync_contact, null);
        initViews();
        return rootView;
    }

    /**
     * Overwrites the status on every resume. It is cleared when appState reports running.
     * Otherwise, when online with a verified number, it shows "+" plus that number, so 60123456
     * shows "+60123456"; failing that, it shows the off text.
     */
    public void onResume()
    {
        super.onResume();
        if (appState.isRunning())
        {
            statusView.setText("");
            return;
        }
        if (!ActivationUtility.isOffline() && phoneNumberHelper.getVerifiedMsisdn().length() > 0)
            statusView.setText((new StringBuilder()).append("+").append(phoneNumberHelper.getVerifiedMsisdn()).toString());
        else
            statusView.setText(getResources().getString(R.string.setting_text_off));
    }

    private ViewGroup rootView;
    private ArrayList<HashMap<String, String>> contactList;
    AppPreferences appState;
    public Button addContactsButton;
    public TextView statusView;
    public ContactSyncHelper phoneNumberHelper;
    public ActivationPreferences activation;
    private String syncAction;
    public RelativeLayout maskingRow;
    /**
     * The parts are joined with no separator: "com.rensario.encchat.appSyncContactsFragment".
     */
    public static final String TAG = (new StringBuilder()).append("com.rensario.encchat.app").append(SyncContactsFragment.class.getSimpleName()).toString();
    public static final String MASKING_ID_TAG = "MaskingID";
    long lastRefreshMillis = 0L;
    /**
     * Set to 1000 ms in the constructor; being final, it cannot change afterwards.
     */
    private final int refreshIntervalMs;
    /**
     * Compared with the state passed to reloadContacts; it starts at 0.
     */
    int syncState;
    private android.view.View.OnClickListener addContactsClick;
    private android.view.View.OnClickListener maskingClick;
}
