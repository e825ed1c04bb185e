/*
 * Shows the approved contacts with a text filter, counters for new requests and pending contacts,
 * and an upgrade banner on the LITE edition. On resume it registers with ContactManager for chat
 * events and calls refreshAll, which queues LoadRequestCountsTask and then
 * LoadApprovedContactsTask through BackgroundExecutor.submitSerial. Those tasks call back
 * updateCounters and showContactList, which post UpdateBadgeCountsTask and UpdateContactListTask
 * to the UI thread. Image and status updates only redraw the adapter, while other contact updates
 * repeat the full reload. The package-private view fields are shared with the helper listeners and
 * tasks, so onCreateView must set them before any of those run.
 */
package com.rensario.encchat.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.encchat.analytics.AnalyticsTracker;
import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.activities.AddContactActivity;
import com.rensario.encchat.activities.EditContactActivity;
import com.rensario.encchat.adapters.ContactsAdapter;
import com.rensario.encchat.app.AppSettings;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.BadgerView;
import com.rensario.encchat.app.R;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.UpdateEvent;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.notification.NotificationProcessor;
import com.rensario.encchat.ui.screen.LoadingScreen;

import enc.dallas.edition.AppEdition;
import enc.dallas.edition.EditionType;

import java.util.ArrayList;

public class ContactsFragment extends MainFragment implements ChatEventListener
{
  /**
   * Menu item ids. onOptionsItemSelected passes the selected id straight to startContactActivity,
   * which switches on these values.
   */
  private static final int MENU_ADD = 1;
  private static final int MENU_EDIT = 2;

  /**
   * Request codes for startActivityForResult. ContactItemClickListener passes the literal 3 for
   * the profile screen.
   */
  private static final int REQUEST_PROFILE = 3;
  private static final int REQUEST_ADD_CONTACT = 4;
  private static final int REQUEST_EDIT_CONTACT = 5;

  /**
   * Same value as the 9 that UpdateBadgeCountsTask compares against before showing the capped
   * counter string.
   */
  private static final int MAX_BADGE_COUNT = 9;

  View emptyView;
  EditText filterEditText;
  ImageView resetTextButton = null;
  LoadingScreen contactsScreen;

  BadgerView requestsCounter;
  TextView pendingsCounter;
  RelativeLayout newRequestLayout;
  RelativeLayout pendingLayout;

  LinearLayout dividerRequest;

  ListView contactList;
  ContactsAdapter contactsAdapter;

  static String TAG = ContactsFragment.class.getSimpleName();

  private com.actionbarsherlock.view.MenuItem[] menuItems =
      new com.actionbarsherlock.view.MenuItem[3];

  /**
   * Set by ContactItemClickListener after it opens a profile and cleared in onResume, so only one
   * profile opens per visit.
   */
  boolean profileOpen = false;

  @Override
  public View onCreateView(final LayoutInflater inflater,
      final ViewGroup container, final Bundle savedInstanceState)
  {
    final View view = inflater.inflate(R.layout.activity_contacts, null);
    view.requestFocus();
    emptyView = view.findViewById(R.id.layout_no_friends);

    newRequestLayout = (RelativeLayout) view.findViewById(R.id.new_request);
    pendingLayout = (RelativeLayout) view.findViewById(R.id.pending);

    dividerRequest = (LinearLayout) view.findViewById(R.id.divider_request);

    pendingsCounter =
        (TextView) view.findViewById(R.id.textview_pendings_counter);

    requestsCounter =
        (BadgerView) view.findViewById(R.id.textview_requests_counter);

    filterEditText = (EditText) view.findViewById(R.id.editTextFilterContact);
    // Attaching the watcher before the adapter exists is harmless, because ContactFilterWatcher
    // returns early while contactsAdapter is null.
    filterEditText.addTextChangedListener(filterWatcher);

    resetTextButton =
        (ImageView) view.findViewById(R.id.imageViewResetText);
    // The reset button stays hidden until the filter holds text.
    resetTextButton.setVisibility(View.GONE);

    // The empty view stays hidden until UpdateContactListTask receives an empty list.
    emptyView.setVisibility(View.GONE);

    contactList = (ListView) view.findViewById(R.id.lst_contact);
    contactList.setFocusableInTouchMode(true);
    contactList.setTextFilterEnabled(true);
    contactList.setFocusable(true);
    contactList.setVerticalFadingEdgeEnabled(true);
    contactList.setVisibility(View.VISIBLE);
    contactList.setLongClickable(true);
    // The adapter is built with the application context rather than the activity.
    contactsAdapter =
        new ContactsAdapter(activity.getApplicationContext());
    contactList.setAdapter(contactsAdapter);
    contactList.setOnItemLongClickListener(longClickListener);
    contactList.setOnItemClickListener(new ContactItemClickListener(this));

    resetTextButton.setOnClickListener(new ClearFilterListener(this));

    newRequestLayout.setOnClickListener(new OpenRequestsListener(this));

    pendingLayout.setOnClickListener(new AddContactClickListener(this));

    setupUpgradeButton(view);

    return view;
  }

  /**
   * Field initializers run at construction, so this listener and filterWatcher exist before
   * onCreateView attaches them.
   */
  private AdapterView.OnItemLongClickListener longClickListener =
      new FriendLongClickListener(this);

  /**
   * Called from LoadRequestCountsTask on a background thread. The badge views are only touched
   * inside the posted UpdateBadgeCountsTask.
   */
  final void updateCounters(final int requestCount,
      final int pendingCount, final boolean showRequestCounter)
  {
    activity.runOnUiThread(new UpdateBadgeCountsTask(this,
        requestCount, pendingCount, showRequestCounter));
  }

  private TextWatcher filterWatcher = new ContactFilterWatcher(this);

  @Override
  public void onActivityCreated(final Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    AnalyticsTracker tracker = new AnalyticsTracker(
        getActivity());
    tracker.trackScreen("Contact");

    // A nonzero startTime triggers one launch-time log: the millisecond difference is converted to
    // seconds (start 1000, now 3500 gives 2.5). Both fields are then zeroed, so later creations
    // skip this block.
    if(AppSettings.startTime != 0)
    {
      AppSettings.currentTime = System.currentTimeMillis();
      Logger.getInstance().logError(
          ContactsFragment.class.getSimpleName(),
          "TIME_TO_LAUCH",
          "Time to lauch: "
              + (AppSettings.currentTime - AppSettings.startTime)
              * 1.0 / 1000,
          "MASKINGID", com.rensario.encchat.settings.AppSettings.getActivationKey());

      AppSettings.startTime = 0;
      AppSettings.currentTime = 0;
    }
    getSherlockActivity().getSupportActionBar().setDisplayOptions(8, 16);
    // Without this call the fragment's onCreateOptionsMenu is not invoked.
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(final com.actionbarsherlock.view.Menu menu,
      final com.actionbarsherlock.view.MenuInflater inflater)
  {
    // The item ids match MENU_ADD and MENU_EDIT, so onOptionsItemSelected can route them to the
    // right screen.
    menuItems[0] =
        menu.add(0, MENU_ADD, 1,
            getResources().getString(
                R.string.menu_contacts_add_item_content));
    menuItems[1] =
        menu.add(0, MENU_EDIT, 2,
            getResources().getString(
                R.string.menu_contacts_edit_item_content));

    menuItems[0].setShowAsAction(6);
    menuItems[1].setShowAsAction(6);

    super.onCreateOptionsMenu(menu, inflater);
  }


  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
  }

  /**
   * Ids other than MENU_ADD and MENU_EDIT match no case and start nothing.
   */
  public void startContactActivity(int position)
  {
    switch (position)
    {
      case MENU_ADD:
        Intent intent = new Intent(activity,
            AddContactActivity.class);
        activity.startActivityForResult(intent, REQUEST_ADD_CONTACT);
        break;
      case MENU_EDIT:
        intent = new Intent(activity, EditContactActivity.class);
        activity.startActivityForResult(intent, REQUEST_EDIT_CONTACT);
        break;
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
  {
    int position = item.getItemId();
    startContactActivity(position);
    // Every item, including ids that start nothing, is reported as handled.
    return true;
  }

  @Override
  public void onPause()
  {
    // This pairs with addListener in onResume, so contact events are only received while the
    // fragment is resumed.
    ContactManager.getInstance().removeListener(this);
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    ContactManager.getInstance().addListener(this);

    // Counts and contacts are reloaded each time the fragment resumes.
    refreshAll();

    // Clearing the filter also hides the reset button and reapplies an empty filter through
    // ContactFilterWatcher.
    filterEditText.setText("");
    
    NotificationProcessor.getInstance().cancelNotification(732);
    NotificationProcessor.getInstance().cancelNotification(732);
    
    // Re-enables opening a profile after returning to this screen.
    profileOpen = false;
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onStop()
  {
    super.onStop();
  }

  // Lets background tasks hand the loaded contacts to the fragment
  static void showContactList(final ContactsFragment fragment,
      final ArrayList list)
  {
    // The raw list is passed on to the typed private setter without a check.
    fragment.setContactList(list);
  }

  private void setContactList(final ArrayList<Contact> approvedContacts)
  {
    // Callers run on background threads, so the adapter and view changes are posted to the UI
    // thread.
    activity.runOnUiThread(new UpdateContactListTask(this,
        approvedContacts));
  }

  @Override
  public void onViewCreated(final View view,
      final Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
  }

  final void showNoConnectionMessage()
  {
    Validator.showInfoDialog(activity, R.string.no_connection_message);
  }

  private void setupUpgradeButton(final View view)
  {
    // Only PRO and LITE are handled. Any other edition leaves the button as the layout declares
    // it.
    EditionType edition = AppEdition.getEdition();
    switch(edition)
    {
    case PRO:
      view.findViewById(R.id.btn_pro_upgrade).setVisibility(View.GONE);
      break;
    case LITE:
      View upgradeButton = view.findViewById(
          R.id.btn_pro_upgrade);
      upgradeButton.setVisibility(View.VISIBLE);
      upgradeButton.setOnClickListener(new UpgradeBannerListener(this, view));
      break;
    }
  }

  /**
   * Only posts ShowLoadingRunnable to the UI thread, and returns early while the fragment has no
   * activity.
   */
  private void refreshRequestCounts()
  {
    if (activity == null)
    {
      return;
    }
    activity.runOnUiThread(new ShowLoadingRunnable(this));
  }

  /**
   * HideLoadingRunnable is posted only when both contactsScreen and activity are set.
   */
  final void refreshContactList()
  {
    if (contactsScreen == null)
    {
      return;
    }

    if (activity == null)
    {
      return;
    }

    activity.runOnUiThread(new HideLoadingRunnable(this));
  }

  /**
   * True only when Validator reports a network connection for the host activity.
   */
  final boolean hasConnection()
  {
    if (!Validator.isNetworkConnected(getActivity()))
    {
      return false;
    }
    return true;
  }

  /**
   * Does nothing when getSherlockActivity() returns null. Counts are submitted before the contact list.
   */
  private void refreshAll()
  {
    if (getSherlockActivity() == null)
    {
      return;
    }

    loadRequestCounts();
    loadApprovedContacts();
  }

  private void loadApprovedContacts()
  {
    // Both loads go through submitSerial, unlike syncContact, which uses the pool.
    BackgroundExecutor.submitSerial(new LoadApprovedContactsTask(this));
  }

  private void loadRequestCounts()
  {
    BackgroundExecutor.submitSerial(new LoadRequestCountsTask(this));
  }

  public void syncContact(final Contact contact)
  {
    // The loading state is posted to the UI thread before the sync job is handed to the pool.
    refreshRequestCounts();

    BackgroundExecutor.submitToPool(new ContactSyncRunnable(this,
        contact));
  }

  @Override
  public void onChatEvent(final UpdateEvent update)
  {
    // Only ContactUpdate events are handled. An exception while handling one is logged and does
    // not propagate back to the event source.
    if (update instanceof ContactUpdate)
    {
      try
      {
        final ContactUpdate contactUpdate = (ContactUpdate) update;
        handleUpdateEvent(contactUpdate);
      }
      catch (Exception e)
      {
        AppLogger.logException(TAG, e);
      }
    }
  }

  private void handleUpdateEvent(final ContactUpdate contactUpdate)
  {
    switch (contactUpdate.getType())
    {
      // Image and status changes only redraw existing rows on the UI thread. Every other update
      // type reloads both counts and contacts.
      case UPDATE_IMAGE:
      case UPDATE_STATUS:
      {
        activity.runOnUiThread(new RefreshAdapterTask(this));
        break;
      }
      default:
      {
        refreshAll();
      }
    }
  }
}
