package com.rensario.encchat.app;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.ContextRef;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.enc.sip.CallManager;
import com.rensario.encchat.adapters.SideMenuAdapter;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.celcom.ActivityLauncher;
import com.rensario.encchat.celcom.CelcomSignUpActivity;
import com.rensario.encchat.celcom.CelcomVerificationPhoneActivity;
import com.rensario.encchat.chat.GcmRegistration;
import com.rensario.encchat.chat.ServiceHelper;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.conversation.ConversationActivity_v3;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.main.AppSettingsFragment;
import com.rensario.encchat.main.ChatFragment;
import com.rensario.encchat.main.ContactsFragment;
import com.rensario.encchat.main.NotificationFragment;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.notification.ActionItem;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.sms.scenc.notepad.NotesFragment;
import com.rensario.encchat.ui.pro.PasscodeManager;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import app.chat.Conversation;
import app.settings.SettingsCache;
import enc.dallas.edition.AppEdition;
import enc.dallas.edition.EditionType;
import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.ActivationRunner;
import enc.dallas.krypto.promo.PromoEvents;
import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.fragment.EmailServicesFragment;
import enc.dallas.kryptonemail.fragment.MessageDetailFragment;
import enc.dallas.kryptonemail.fragment.ReceiveEmailFragment;
import enc.dallas.kryptonemail.model.AccountConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressLint("Recycle")
public class MainActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {

    private static final String FRIENDS_TAG = "TAG_FRIENDS";
    private static final String CHAT_TAG = "TAG_CHAT";
    private static final String SETTING_TAG = "TAG_SETTING";
    private static final String NOTIFICATION_TAG = "TAG_NOTIFICATION";
    private static final String EMAIL_TAG = "TAG_EMAIL";
    private static final String EMAIL_SERVICES_TAG = "TAG_EMAIL_SERVICES";
    private static final String SECURE_NOTE_TAG = "TAG_SECURE_NOTE";
    private static final String FRAGMENT_TAG_STATE_KEY = "CURRENT_FRAGMENT_TAG";

    public static final String SERVER_MAINTAIN_ACTION = "BRC_SERVER_MAINTAIN_NOTIFY";
    public static final String SERVER_MAINTAINING_ACTION = "BRC_SERVER_MAINTAINING_NOTIFY";
    public static final String ACCOUNT_STATUS_CHECK_ACTION = "BRC_ACCOUNT_STATUS_CHECK";

    public static boolean returnToFriendsPending = false;

    static String LOG_TAG = "MainActivity";

    public static int INVALID_POSITION = -999;
    public static String XMPP_REFRESH_ACTION = "BRC_XMPP_REFRESH_MENU";
    public static String UPDATE_EXPIRE_VIEW_ACTION = "BROADCAST_UPDATE_EXPIRE_VIEW";
    public static String RESET_EMAIL_ACTION = "BROADCAST_RESET_EMAIL";
    static boolean sAlreadyLaunched = false;

    private RelativeLayout profileLayout;
    private CircleImageView profileImage;

    TextView profileNameText;
    TextView profileStatusText;
    private TextView connectingText;
    private TextView noConnectionText;
    private Button purchaseButton;
    private TextView expireInfoText;
    private LinearLayout purchaseLayout;
    private View connectionContainer;

    int selectedPosition;
    DatabaseHelper emailRepository;
    ContactNameFormatter contactNameFormatter;
    AppPreferences appPrefs;
    private SettingsPreference sipSettings;
    private AccountPrefs emailAccountStore;
    private List<String> fragmentTags;

    ListView drawerList;
    SynchronousQueue<Runnable> taskQueue;
    ThreadPoolExecutor taskExecutor;
    ActionBarDrawerToggle drawerToggle;
    LinearLayout drawerMenu;
    DrawerLayout drawerLayout;

    private ArrayList<String> drawerItemTitles;
    private TypedArray drawerIcons;
    private TypedArray drawerIconsPressed;
    private SideMenuAdapter drawerAdapter;

    boolean extendTrialMode = false;
    private boolean campaignHandled = false;
    String currentFragmentTag = FRIENDS_TAG;

    Handler uiHandler = new Handler();

    private View.OnClickListener profileClickListener = new ProfileClickListener(this);
    private View.OnClickListener purchaseClickListener = new PaymentClickListener(this);
    private BroadcastReceiver accountStatusReceiver = new UpdateCheckReceiver(this);
    private BroadcastReceiver xmppStatusReceiver = new StateReceiver(this);
    int unreadCount = 0;
    BroadcastReceiver resetEmailReceiver = new ViewRefreshReceiver(this);
    BroadcastReceiver xmppRefreshReceiver = new DelayedIntentReceiver(this);
    boolean menuDisabled = false;
    private BroadcastReceiver expireViewReceiver = new DrawerSyncReceiver(this);
    boolean exitPending = false;
    private BroadcastReceiver serverMaintainReceiver = new MaintenanceNotifyReceiver(this);
    private BroadcastReceiver serverMaintainingReceiver = new MaintenanceMessageReceiver(this);
    private BroadcastReceiver qrUpdateReceiver = new FriendsTabReceiver(this);
    
    // Method to enable the Upgrade to Pro button if license is Lite
    private void updateProUpgradeView() {
    	switch (AppEdition.getEdition()) {
		case PRO:
			View upgradeView = findViewById(R.id.layout_pro_upgrade);
			if(upgradeView != null){
				upgradeView.setVisibility(View.GONE);
			}
			break;

		case LITE:
            upgradeView = findViewById(R.id.layout_pro_upgrade);
			if(upgradeView != null){
				upgradeView.setVisibility(View.VISIBLE);
				upgradeView.setOnClickListener(new ActivationClickListener(this));
			}
			break;
    	}
    }



    private void bindClickListeners() {
        purchaseButton.setOnClickListener(purchaseClickListener);
        profileLayout.setOnClickListener(profileClickListener);
    }

    final void showInvalidEmailNotice() {
        if (Validator.isActivityAlive(this)) {
            StatusDialogBuilder builder = new StatusDialogBuilder(StatusDialogBuilder.TYPE_INFORMATION, this);
            builder.setMessage(R.string.notifyInvalidEmail);
            builder.setPositiveButton(R.string.ok, new EmailDialogListener(this));
            AppLogger.logInfo("Reset EMAIL 3", " // 2131166297 // 2131165958/// " + builder.toString());
            builder.show();
        }
    }

    private void startBackgroundRefresh() {
        BackgroundExecutor.submitToPool(new KryptoInitRunnable(this));
    }

    private void returnToFriendsIfPending() {
        if (currentFragmentTag.equals(NOTIFICATION_TAG)) {
            currentFragmentTag = FRIENDS_TAG;
            showFragment(currentFragmentTag);
            setTitle(getResources().getString(R.string.title_contact));
        }
    }

    private void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    final void updateExpireInfo() {
        AccountStatus account = AccountStatus.loadFromPreferences(this);
        String rawDate = account.getSubEndDate();
        TimeStampFormatter formatter = TimeStampFormatter.getInstance();
        String expiry = formatter.reformatDate(rawDate, "yyyy-MM-dd", "MMM dd, yyyy");
        expireInfoText.setText(new StringBuilder()
                .append(getString(R.string.ok_text_expire_info_textview))
                .append(expiry));
    }

    private void syncDrawerIcons() {
        SparseBooleanArray checked = drawerList.getCheckedItemPositions();
        int total = drawerList.getCount();
        for (int i = 0; i < total; i++) {
            if (checked.get(i)) {
                UserInfo user = (UserInfo) drawerList.getItemAtPosition(i);
                user.setCount(drawerIconsPressed.getResourceId(i, -1));
                drawerAdapter.getItems().set(i, user);
            } else {
                UserInfo user = (UserInfo) drawerList.getItemAtPosition(i);
                user.setCount(drawerIcons.getResourceId(i, -1));
                drawerAdapter.getItems().set(i, user);
            }
        }
        drawerAdapter.notifyDataSetChanged();
    }

    private void initLocalStore() {
        try {
            GcmRegistration registration = new GcmRegistration(this);
            registration.reset();
            registration.register();
        } catch (Exception ex) {
            AppLogger.logError(LOG_TAG, ex.getMessage());
        }
    }

    final void saveLastOpenTime() {
        long now = System.currentTimeMillis();
        AppPreferences.initInstance(this).setLastShowMaintain(now);
    }

    // Runs the task on a pool that is created on first use
    void runBackgroundTask(String firstValue, String secondValue) {
        if (taskQueue == null) {
            taskQueue = new SynchronousQueue<Runnable>();
        }
        if (taskExecutor == null) {
            taskExecutor = new ThreadPoolExecutor(1, 10, 300L, TimeUnit.SECONDS, taskQueue);
        }
        try {
            taskExecutor.execute(new AddContactRunnable(this, firstValue, secondValue));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    boolean isRefreshEligible(long timestamp) {
        return true;
    }

    private int indexOfTag(String tag) {
        return fragmentTags.indexOf(tag);
    }

    private void setMenuEnabled(com.actionbarsherlock.view.Menu menu, boolean enabled) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(enabled);
        }
    }

    void updateConnectionState(ConnectionState state) {
        if (state == ConnectionState.DISCONNECTED || state == ConnectionState.OFFLINE) {
            connectingText.setVisibility(View.GONE);
            noConnectionText.setVisibility(View.VISIBLE);
        } else if (state == ConnectionState.CONNECTING) {
            connectingText.setVisibility(View.VISIBLE);
            noConnectionText.setVisibility(View.GONE);
        } else if (state == ConnectionState.ONLINE) {
            connectingText.setVisibility(View.GONE);
            noConnectionText.setVisibility(View.GONE);
        }
    }

    void showFragment(String fragmentTag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = getOrCreateFragment(fragmentTag);
        ft.replace(R.id.content_frame, f, fragmentTag);
        ft.commitAllowingStateLoss();
    }

    public void showNotificationFragment() {
        currentFragmentTag = NOTIFICATION_TAG;
        showFragment(currentFragmentTag);
    }

    private Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    void selectDrawerItem(int position) {
        setProgressVisible(true);
        switch (position) {
            case 0:
                currentFragmentTag = fragmentTags.get(0);
                break;
            case 1:
                currentFragmentTag = fragmentTags.get(1);
                break;
            case 2:
                currentFragmentTag = fragmentTags.get(2);
                break;
            case 3:
                setProgressVisible(false);
                List<AccountConfig> accounts = DatabaseHelper.getInstance(this).getAllAccounts();
                if (accounts == null || accounts.size() <= 0) {
                    currentFragmentTag = EMAIL_SERVICES_TAG;
                } else {
                    AccountPrefs prefs = AccountPrefs.getInstance(this);
                    prefs.setFolderState("Inbox");
                    currentFragmentTag = "TAG_EMAIL";
                }
                if (AppEdition.getEdition() == EditionType.LITE) {
                    currentFragmentTag = fragmentTags.get(3);
                }
                break;
            case 4:
                currentFragmentTag = fragmentTags.get(4);
                break;
            case 5:
                currentFragmentTag = fragmentTags.get(5);
                break;
            default:
                break;
        }
        showFragment(currentFragmentTag);
        drawerList.setItemChecked(position, true);
        if (position != 3) {
            setTitle(drawerItemTitles.get(position));
        }
        drawerLayout.closeDrawers();
        drawerAdapter.notifyDataSetChanged();
        refreshBadges();
    }

    final boolean isFragmentVisible(String tag) {
        Fragment f = findFragment(tag);
        return f != null && f.isVisible();
    }

    private Fragment getOrCreateFragment(String tag) {
        Fragment fragment = findFragment(tag);
        if (fragment != null) {
            return fragment;
        }
        switch (tag) {
            case FRIENDS_TAG:
                return new ContactsFragment();
            case CHAT_TAG:
                return new ChatFragment();
            case SETTING_TAG:
                return new AppSettingsFragment();
            case NOTIFICATION_TAG:
                return new NotificationFragment();
            case EMAIL_TAG:
                return new ReceiveEmailFragment();
            case EMAIL_SERVICES_TAG:
                return new EmailServicesFragment();
            case SECURE_NOTE_TAG:
                return new NotesFragment();
        }
        return fragment;
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            connectionContainer.setVisibility(View.VISIBLE);
        } else {
            connectionContainer.setVisibility(View.GONE);
        }
    }

    final void storeValue(String value) {
        AppPreferences.initInstance(getApplicationContext()).setMaintainDate(value);
    }

    private void startCelcomSignUp() {
        ActivityLauncher.start(this, CelcomSignUpActivity.class, null, 268468224);
    }

    private boolean hasCredentials() {
        return !TextUtils.isEmpty(AppSettings.getActivationKey())
                && !TextUtils.isEmpty(AppSettings.getActivationSecret());
    }

    private void initFragmentTags() {
        switch (AppEdition.getEdition()) {
            case PRO:
                fragmentTags = Arrays.asList(FRIENDS_TAG, CHAT_TAG, SECURE_NOTE_TAG, EMAIL_TAG, NOTIFICATION_TAG, SETTING_TAG);
                break;

            case LITE:
                fragmentTags = Arrays.asList(FRIENDS_TAG, CHAT_TAG, SECURE_NOTE_TAG, NOTIFICATION_TAG, SETTING_TAG);
                break;
        }
    }

    private void initDrawer() {
        initFragmentTags();
        switch (AppEdition.getEdition()) {
            case PRO:
                drawerItemTitles = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.side_menu_drawer_items)));
                drawerIcons = getResources().obtainTypedArray(R.array.sidemenu_drawer_icons);
                drawerIconsPressed = getResources().obtainTypedArray(R.array.sidemenu_drawer_icons_pressed);
                break;

            case LITE:
                drawerItemTitles = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.side_menu_drawer_items_lite)));
                drawerIcons = getResources().obtainTypedArray(R.array.sidemenu_drawer_icons_lite);
                drawerIconsPressed = getResources().obtainTypedArray(R.array.sidemenu_drawer_icons_pressed_lite);
                break;
        }

        ArrayList<UserInfo> drawerItems = new ArrayList<UserInfo>();
        ArrayList<UserInfo> drawerPressedItems = new ArrayList<UserInfo>();
        for (int i = 0; i < drawerItemTitles.size(); i++) {
            drawerItems.add(new UserInfo(drawerItemTitles.get(i), drawerIcons.getResourceId(i, -1)));
            drawerPressedItems.add(new UserInfo(drawerItemTitles.get(i), drawerIconsPressed.getResourceId(i, -1)));
        }

        drawerAdapter = new SideMenuAdapter(getApplicationContext(), drawerItems, drawerPressedItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setFocusable(true);
        drawerList.setFocusableInTouchMode(true);
        if (extendTrialMode) {
            drawerToggle = new MainDrawerToggle(this, this, drawerLayout, R.drawable.ic_back, R.string.app_name, R.string.app_name);
        } else {
            drawerToggle = new MainDrawerToggle(this, this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
        }
        drawerLayout.setDrawerListener(drawerToggle);
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        syncDrawerIcons();
    }

    private void setupActionBar() {
        setContentView(R.layout.activity_main_tab);
        setTitle(R.string.title_contact);
        com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setIcon(android.R.color.transparent);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void initManagers() {
        emailAccountStore = AccountPrefs.getInstance(getApplicationContext());
        sipSettings = SettingsPreference.getInstance(this);
        appPrefs = AppPreferences.initInstance(this);
        emailRepository = DatabaseHelper.getInstance(this);
        emailAccountStore.setLoadingState(false);
        contactNameFormatter = new ContactNameFormatter(this);
    }

    private void updateProfileViews() {
        if (!TextUtils.isEmpty(AppSettings.getJid())) {
            profileNameText.setText(contactNameFormatter.format(AppSettings.getJid()));
        } else {
            profileNameText.setText(AppSettings.getActivationKey());
        }
        if (!TextUtils.isEmpty(AppSettings.getPassphrase())) {
            profileStatusText.setText(contactNameFormatter.format(AppSettings.getPassphrase()));
        } else {
            profileStatusText.setText(getResources().getString(R.string.side_menu_profile_status));
        }
        refreshProfileImage();
    }

    private void applyLocaleAndLicenseInfo() {
        AccountStatus account = AccountStatus.loadFromPreferences(this);
        Locale locale = new Locale(appPrefs.getLanguageCode());
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        TimeStampFormatter formatter = TimeStampFormatter.getInstance();
        String subEndDate = account.getSubEndDate();
        if (subEndDate != null) {
            String formatted = formatter.formatMediumDate(formatter.parseIsoDate(subEndDate));
            if (!formatted.isEmpty()) {
                expireInfoText.setText(getString(R.string.ok_text_expire_info_textview) + formatted);
            }
        }

        // Hide the purchase option once a payment method other than the default one is recorded
        String paymentMethod = account.getTransactionMethodId();
        if (Validator.isNotEmpty(paymentMethod) && !paymentMethod.equals(AccountStatus.protocolVersion)) {
            purchaseLayout.setVisibility(View.GONE);
        } else {
            purchaseLayout.setVisibility(View.VISIBLE);
        }
    }

    private void relaxStrictMode() {
        if (Build.VERSION.SDK_INT > 10) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    private void scheduleStartupCheck() {
        BackgroundExecutor.submitToPool(new MailboxCleanupRunnable(this));
    }

    private void connectXmpp() {
        try {
            ConnectionManager manager = ConnectionManager.getInstance(this);
            updateConnectionState(manager.getConnectionState());
        } catch (IllegalStateException ignored) {
        }
        LocalBroadcastHelper.getInstance().registerReceiver(getApplicationContext(), xmppStatusReceiver, ChatService.CONNECTIVITY_CHANGE_ACTION, null);
    }

    private void runPeriodicTask() {
        BackgroundExecutor.submitToPool(new InitRunnable(this));
    }

    final void checkForUpdates() {
        BackgroundExecutor.submitToPool(new ActivationCheckRunnable(this, extendTrialMode));
    }

    private void setupTrial() {
        campaignHandled = false;
        if (!extendTrialMode) {
			campaignHandled = true;
            startBackgroundRefresh();
        }
    }

    private void loadStartupData() {
        BackgroundExecutor.submitToPool(new SyncRunnable(this));
    }

    private void handleEmailReset() {
        if (emailAccountStore.isResetState()) {
            showInvalidEmailNotice();
            emailAccountStore.setResetState(false);
            BackupRestoreTask backupTask = new BackupRestoreTask(this);
            backupTask.startBackupUserInfo();
        }
    }

    private void ensureSipServiceRunning() {
        CallManager callManager = CallManager.getInstance(this);
        if (sipSettings.isConnectedIcon() && !callManager.isServiceRunning(GCMIntentService.class, this)) {
            Intent intent = new Intent(this, GCMIntentService.class);
            intent.setAction("com.enc.sip.action.startforeground");
            startService(intent);
        }
    }

    private void registerReceivers() {
        LocalBroadcastHelper broadcastHelper = LocalBroadcastHelper.getInstance();
        broadcastHelper.registerReceiver(this, resetEmailReceiver, RESET_EMAIL_ACTION, null);
        broadcastHelper.registerReceiver(this, expireViewReceiver, UPDATE_EXPIRE_VIEW_ACTION, "");
        broadcastHelper.registerReceiver(this, serverMaintainReceiver, SERVER_MAINTAIN_ACTION, null);
        broadcastHelper.registerReceiver(this, serverMaintainingReceiver, SERVER_MAINTAINING_ACTION, null);
        broadcastHelper.registerReceiver(this, xmppRefreshReceiver, XMPP_REFRESH_ACTION, null);
        broadcastHelper.registerReceiver(this, accountStatusReceiver, ACCOUNT_STATUS_CHECK_ACTION, null);
        broadcastHelper.registerReceiver(getApplicationContext(), qrUpdateReceiver, "BR_UPDATE_AFTER_REQUEST_QR", null);
    }

    private void bindViews() {
        profileLayout = (RelativeLayout) findViewById(R.id.layout_profile_view);
        connectingText = (TextView) findViewById(R.id.connecting);
        noConnectionText = (TextView) findViewById(R.id.noconnection);
        profileNameText = (TextView) profileLayout.findViewById(R.id.textview_profile);
        profileStatusText = (TextView) profileLayout.findViewById(R.id.textview_profile_status);
        expireInfoText = (TextView) findViewById(R.id.expire_info);
        purchaseButton = (Button) findViewById(R.id.button_purchase);
        profileImage = (CircleImageView) profileLayout.findViewById(R.id.imageview_profile);
        connectionContainer = findViewById(R.id.lytXMPPConnectionContainer);
        drawerMenu = (LinearLayout) findViewById(R.id.llmenu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        purchaseLayout = (LinearLayout) findViewById(R.id.layout_purchase);
        drawerList = (ListView) findViewById(R.id.sidemenu_list_items);
        
        // set a custom shadow that overlays the main content when the drawer opens
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        profileImage.setImageResource(R.drawable.side_menu_profile_default);

        updateProUpgradeView();
    }

    public int sumUnreadCounts(ArrayList<Conversation> items) {
        int sum = 0;
        for (int i = 0; i < items.size(); i++) {
            String countStr = items.get(i).getUnreadCount();
            try {
                sum += Integer.parseInt(countStr);
            } catch (Exception ignored) {
            }
        }
        return sum;
    }

    public void handleIntentExtras(Bundle intentExtras) {
        if(AppConfig.IS_SYNC_RUNNING) {
        	if(intentExtras != null) {
        		intentExtras = null;
        	}
        	AppConfig.IS_SYNC_RUNNING = false;
		}
        
        if (intentExtras != null) {

            boolean startConversation = intentExtras.getBoolean("START_CONVERSATION", false);
            boolean startNoticeboard = intentExtras.getBoolean("START_NOTICEBOARD", false);
            int startupAction = intentExtras.getInt("notification", -3);
        	
			if (intentExtras.containsKey("AddFriend") && intentExtras.getBoolean("AddFriend")) {
                String displayName = intentExtras.getString("DISPLAY_NAME");
                String jid = intentExtras.getString("JID");
                if (!startConversation) {
                    runOnUiThread(new ConfirmActionRunnable(this, displayName, jid));
                }
            } else if (startConversation) {
                currentFragmentTag = CHAT_TAG;
                showFragment(currentFragmentTag);
                boolean sameConversation = intentExtras.getBoolean("SAME_CONVERSATION");
                if (sameConversation) {
                    Intent launchIntent = new Intent(this, ConversationActivity_v3.class);
                    launchIntent.putExtras(intentExtras);
                    startActivity(launchIntent);
                }
            } else if (startNoticeboard) {
                currentFragmentTag = FRIENDS_TAG;
                startActivity(new Intent(this, ContactsRequest.class).putExtra("request", true));
                showFragment(currentFragmentTag);
                setTitle(getResources().getString(R.string.title_contact));
                ServiceHelper.init(this);
            } else if ((startupAction == 0) || (startupAction == -1)
                    || (startupAction == -2)) {
                emailRepository = DatabaseHelper.getInstance(this);
                int lastAccountId = emailRepository.getLastAccountId();
                if (lastAccountId >= 0) {
                    intentExtras.remove("notification");
                    Fragment emailFragment = getOrCreateFragment(EMAIL_TAG);
                    if (intentExtras.getInt("numberOfEmail") > 1) {
                        ((ReceiveEmailFragment) emailFragment).setStartupAction(startupAction);
                        currentFragmentTag = EMAIL_TAG;
                        showFragment(currentFragmentTag);
                    } else if (intentExtras.getInt("numberOfEmail") == 1) {
                        Intent emailIntent = new Intent(this, MessageDetailFragment.class);
                        AppLogger.logInfo("MESSAGE_ID", "" + intentExtras.getInt("emailId"));
                        emailIntent.putExtra("message_id", intentExtras.getInt("emailId"));
                        startActivity(emailIntent);
                    } else {
                        ((ReceiveEmailFragment) emailFragment).setStartupAction(startupAction);
                        currentFragmentTag = EMAIL_TAG;
                        showFragment(currentFragmentTag);
                    }
                }
            } else if (startupAction == 111) {
                SideMenuAdapter adapter = (SideMenuAdapter) drawerList.getAdapter();
                adapter.setSelectedPosition(4);

                drawerList.setItemChecked(4, true);
                drawerList.setSelection(4);
                selectedPosition = 4;
                intentExtras.remove("notification");
                currentFragmentTag = NOTIFICATION_TAG;
                showFragment(currentFragmentTag);
            }

        }
    }

    public void refreshBadges() {
        unreadCount = appPrefs.getContactOk();
        int totalUnread = sumUnreadCounts(ConversationListManager.getInstance().getConversations());

        Context ctx = (new ContextRef(getApplicationContext())).getContext();
        int accountId = AccountPrefs.getInstance(ctx).getCurrentAccountId();
        int emailUnread = 0;
        if (accountId != -1) {
            emailUnread = emailRepository.countUnreadMessages("Inbox", accountId);
        }

        if (unreadCount > 0 && unreadCount < 10) {
            drawerAdapter.getMenuItem(0).setDescription(String.valueOf(unreadCount));
            drawerAdapter.getMenuItem(0).setFlag(true);
        } else if (unreadCount > 9) {
            drawerAdapter.getMenuItem(0).setDescription("9+");
            drawerAdapter.getMenuItem(0).setFlag(true);
        } else {
            drawerAdapter.getMenuItem(0).setFlag(false);
        }

        if (emailUnread > 0 && emailUnread < 10) {
            drawerAdapter.getMenuItem(3).setDescription("" + emailUnread);
            drawerAdapter.getMenuItem(3).setFlag(true);
        } else if (emailUnread > 9) {
            drawerAdapter.getMenuItem(3).setDescription("9+");
            drawerAdapter.getMenuItem(3).setFlag(true);
        } else {
            drawerAdapter.getMenuItem(3).setFlag(false);
        }

        if (totalUnread > 0 && totalUnread < 10) {
            drawerAdapter.getMenuItem(1).setDescription("" + totalUnread);
            drawerAdapter.getMenuItem(1).setFlag(true);
        } else if (totalUnread > 9) {
            drawerAdapter.getMenuItem(1).setDescription("9+");
            drawerAdapter.getMenuItem(1).setFlag(true);
        } else {
            drawerAdapter.getMenuItem(1).setFlag(false);
        }

        ArrayList<ActionItem> notifications = appPrefs.getObjectList("Notification");
        int promoCount = new PromoEvents().getEventCount((Context) this);
        int notificationCount = notifications == null ? 0 : notifications.size();
        int totalNotifications = promoCount + notificationCount;

        if (totalNotifications == 0) {
            drawerAdapter.getMenuItem(indexOfTag(NOTIFICATION_TAG)).setFlag(false);
        } else if (totalNotifications >= 10) {
            drawerAdapter.getMenuItem(indexOfTag(NOTIFICATION_TAG)).setFlag(true);
            drawerAdapter.getMenuItem(indexOfTag(NOTIFICATION_TAG)).setDescription("9+");
        } else {
            drawerAdapter.getMenuItem(indexOfTag(NOTIFICATION_TAG)).setDescription(String.valueOf(totalNotifications));
            drawerAdapter.getMenuItem(indexOfTag(NOTIFICATION_TAG)).setFlag(true);
        }

        drawerAdapter.notifyDataSetChanged();
    }

    public void refreshProfileImage() {
        AvatarImageLoader.getInstance(this).displayDefaultProfile(profileImage);
    }

    @Override
    public void onBackPressed() {
        if (currentFragmentTag.equals(FRIENDS_TAG) || currentFragmentTag.equals(CHAT_TAG)
                || currentFragmentTag.equals(SETTING_TAG) || currentFragmentTag.equals(SECURE_NOTE_TAG)) {
            if (exitPending) {
                super.onBackPressed();
                finish();
            } else {
                exitPending = true;
                Toast.makeText(this, R.string.quit_app_confirm, Toast.LENGTH_SHORT).show();
                Handler timer = new Handler();
                timer.postDelayed(new ResetPendingRunnable(this), 2000L);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }  

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackgroundExecutor.submitToPool(new StartupRunnable(this));
        AppUtils.enableSecureWindow(this);
        AppLogger.logInfo("MainActivity", "APPLICATION STARTTTTTTTTTTTTTTTTTTTTTTTTTTT");
        if (!hasCredentials()) {
            startCelcomSignUp();
            finish();
        } else {
            CallManager.getInstance(getApplicationContext()).copyResourcesAsync(getApplicationContext());
            Intent launchIntent = getIntent();
            extendTrialMode = launchIntent.getBooleanExtra("Bundle_Extend_Trial", false);

            setupActionBar();
            bindViews();
            initManagers();
            relaxStrictMode();
            applyLocaleAndLicenseInfo();
            updateProfileViews();
            initDrawer();

            if (!SettingsCache.isPhoneVerified()) {
                Bundle verifyBundle = new Bundle();
                verifyBundle.putBoolean("ComeFromMainAct", true);
                ActivityLauncher.start(this, CelcomVerificationPhoneActivity.class, verifyBundle);
                finish();
            } else {
                ContactDatabase cdb = ContactDatabase.getInstance(this);
                if (cdb.hasMessages()) {
                    currentFragmentTag = CHAT_TAG;
                } else {
                    currentFragmentTag = FRIENDS_TAG;
                }

                if (savedInstanceState != null) {
                    String restoredTag = savedInstanceState.getString(FRAGMENT_TAG_STATE_KEY);
                    if (!TextUtils.isEmpty(restoredTag)) {
                        currentFragmentTag = restoredTag;
                    }
                }

                if (!appPrefs.getTextShared().equals("")) {
                    currentFragmentTag = FRIENDS_TAG;
                }
                selectDrawerItem(indexOfTag(currentFragmentTag));
                drawerLayout.closeDrawers();
                handleIntentExtras(getIntent().getExtras());
                new PasscodeManager(this).startSync();

                if (appPrefs.isSetFirstTimeSync()) {
                    appPrefs.setSetFirstTimeSync(!appPrefs.isSetFirstTimeSync() ? true : false);
                    drawerLayout.openDrawer(drawerLayout.getChildAt(1));
                    menuDisabled = true;
                    supportInvalidateOptionsMenu();
                }

                BackgroundExecutor.submitToPool(new SipInitRunnable(this));
                bindClickListeners();
                registerReceivers();
                initLocalStore();
                connectXmpp();
                checkForUpdates();
                setupTrial();
                loadStartupData();
                handleEmailReset();
                scheduleStartupCheck();
                ensureSipServiceRunning();
                runPeriodicTask();
                ConversationListManager.getInstance();
            }
        }
    }

    @Override
    protected void onDestroy() {
        CallManager callManager = CallManager.getInstance(KryptoApplication.getInstance());
        callManager.notifyListener();
        ConnectionManager.getInstance(this).requestState(ConnectionState.OFFLINE);
        LocalBroadcastHelper.getInstance().unregisterReceiver(this, xmppStatusReceiver);
        LocalBroadcastHelper.getInstance().unregisterReceiver(this, expireViewReceiver);
        LocalBroadcastHelper.getInstance().unregisterReceiver(this, serverMaintainReceiver);
        LocalBroadcastHelper.getInstance().unregisterReceiver(this, serverMaintainingReceiver);
        LocalBroadcastHelper.getInstance().unregisterReceiver(this, resetEmailReceiver);
        LocalBroadcastHelper.getInstance().unregisterReceiver(this, xmppRefreshReceiver);
        LocalBroadcastHelper.getInstance().unregisterReceiver(this, accountStatusReceiver);
        LocalBroadcastHelper.getInstance().unregisterReceiver(this, qrUpdateReceiver);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        OfflineManager.resetDelay();
        Intent serviceIntent = new Intent(this, ChatService.class);
        serviceIntent.putExtra("FROM_MAIN_ACTIVITY", true);
        startService(serviceIntent);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppConfig.IS_SYNC_RUNNING = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentExtras(intent.getExtras());
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (extendTrialMode) {
                    NotificationFragment notificationFragment = (NotificationFragment) findFragment(NOTIFICATION_TAG);
                    if (notificationFragment != null && notificationFragment.isVisible()) {
                        notificationFragment.markPromosRead();
                    }
                    return false;
                } else if (drawerLayout.isDrawerOpen(drawerMenu)) {
                    drawerMenu.bringToFront();
                    drawerLayout.closeDrawer(drawerMenu);
                } else {
                    drawerMenu.bringToFront();
                    hideKeyboard();
                    drawerLayout.openDrawer(drawerMenu);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getSupportFragmentManager().executePendingTransactions();
        OfflineManager.getInstance(getApplicationContext()).onActivityEnd();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (appPrefs.getCountryCode().length() > 0) {
            refreshProfileImage();

            int index = 0;
            if (isFragmentVisible(CHAT_TAG)) {
                index = 1;
            }
            if (isFragmentVisible(SECURE_NOTE_TAG)) {
                index = 2;
            }
            if (isFragmentVisible(EMAIL_TAG)) {
                index = 3;
            }
            if (isFragmentVisible(SETTING_TAG)) {
                index = 4;
            }
            if (isFragmentVisible(EMAIL_TAG)) {
                index = 5;
            }
            if (isFragmentVisible(NOTIFICATION_TAG)) {
                index = 6;
            }

            if (currentFragmentTag.equals(EMAIL_TAG)) {
                List<AccountConfig> accounts = DatabaseHelper.getInstance(this).getAllAccounts();
                if (accounts == null || accounts.size() <= 0) {
                    currentFragmentTag = EMAIL_SERVICES_TAG;
                } else {
                    currentFragmentTag = EMAIL_TAG;
                }
                showFragment(currentFragmentTag);
            }

            if (currentFragmentTag.equals(FRIENDS_TAG)) {
                selectDrawerItem(0);

                SideMenuAdapter adapter = (SideMenuAdapter) drawerList.getAdapter();
                adapter.setSelectedPosition(0);

                drawerList.setItemChecked(0, true);
                drawerList.setSelection(0);
                selectedPosition = 0;
            }

            if (currentFragmentTag.equals(NOTIFICATION_TAG)) {
                selectDrawerItem(4);

                SideMenuAdapter adapter = (SideMenuAdapter) drawerList.getAdapter();
                adapter.setSelectedPosition(4);

                drawerList.setItemChecked(4, true);
                drawerList.setSelection(4);
                selectedPosition = 4;

                refreshBadges();
            }

            switch (index) {
                case 1:
                    selectDrawerItem(1);

                    SideMenuAdapter adapter = (SideMenuAdapter) drawerList.getAdapter();
                    adapter.setSelectedPosition(1);

                    drawerList.setItemChecked(1, true);
                    drawerList.setSelection(1);
                    selectedPosition = 1;
                    break;
                case 3:
                    ReceiveEmailFragment fragment = (ReceiveEmailFragment) getSupportFragmentManager().findFragmentByTag("ReceiveEmailFragment");
                    if (fragment != null && !fragment.isAdded()) {
                        currentFragmentTag = "ReceiveEmailFragment";
                        showFragment(currentFragmentTag);
                    }
                    break;
                default:
                    break;
            }

            if (extendTrialMode) {
                drawerList.setEnabled(false);
                drawerLayout.setEnabled(false);
                showNotificationFragment();
            }
            if (returnToFriendsPending) {
                returnToFriendsPending = false;
                returnToFriendsIfPending();
            }


			Bundle intentExtras = getIntent().getExtras();
			if (intentExtras != null && "not_campaign".equals(intentExtras.getString("MODE"))) {
				
				getIntent().removeExtra("MODE");
				
				if(!campaignHandled){
					
					 new PromoEvents().showPromoDialog(this);
			    } 
			    
			}
            
            
        }

        campaignHandled = false;
        if(ActivationRunner.expiredState != 0) {
            ActivationRunner.launchPaymentScreen(this);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        setMenuEnabled(menu, !menuDisabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedPosition = savedInstanceState.getInt("SelectedPosition");
        drawerList.setItemChecked(selectedPosition, true);
        drawerAdapter.setSelectedPosition(selectedPosition);
        drawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OfflineManager.getInstance(getApplicationContext()).onActivityStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(FRAGMENT_TAG_STATE_KEY, currentFragmentTag);
        outState.putInt("SelectedPosition", selectedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setSubtitle((CharSequence) null);
    }

}
