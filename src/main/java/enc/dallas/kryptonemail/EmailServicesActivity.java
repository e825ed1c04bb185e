/*
 * Lists the email services as a ListView of names with icons, and a ServiceItemClickListener
 * handles taps. It registers the same JavaMail MIME handlers as the alarm receiver and configures
 * the action bar with home-as-up. On resume it closes itself if a mail account already exists.
 * Both the Up action and resume tie into OfflineManager: pause ends its activity tracking, and
 * resume starts it directly on API above 10 or through a posted ServicesRefresher otherwise.
 */
package enc.dallas.kryptonemail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.adapter.IconListAdapter;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;

public class EmailServicesActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {
  Intent launchIntent;

  @SuppressLint("Recycle")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    com.rensario.encchat.app.AppUtils.enableSecureWindow(EmailServicesActivity.this);
    setContentView(R.layout.mail_fragment_email_services);
    Context context = getApplicationContext();
    Resources res = context.getResources();
    // Here we are explicitly telling the mailcap command map to add the support for basic Mime types.
    MailcapCommandMap mc = (MailcapCommandMap) CommandMap.getDefaultCommandMap();
    mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
    mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
    mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
    mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
    mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
    CommandMap.setDefaultCommandMap(mc);
    // Names and icons are two parallel resource arrays paired by index, so both need the same
    // length and order.
    String[] emailServicesName = res.getStringArray(R.array.emailservicesname);
    TypedArray emailServicesIcon = res.obtainTypedArray(R.array.emailservicesicon);
    ListView listView = (ListView) findViewById(R.id.mail_list);
    listView.setVisibility(View.VISIBLE);
    listView.setAdapter(new IconListAdapter(context, R.layout.mail_list_email_services, emailServicesName,
        emailServicesIcon));
    com.actionbarsherlock.app.ActionBar ab = getSupportActionBar();
    // Passes 8 (show title) as the value under mask 16 (show custom view), which turns the custom
    // view off without touching the other flags.
    getSupportActionBar().setDisplayOptions(8, 16);
    getSupportActionBar().setTitle(getResources().getString(R.string.email_title));
    ab.setDisplayUseLogoEnabled(true);
    ab.setDisplayShowTitleEnabled(true);
    ab.setDisplayShowHomeEnabled(true);
    ab.setDisplayHomeAsUpEnabled(true);
    listView.setOnItemClickListener(new ServiceItemClickListener(this));
  }

  @Override
  public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up pops one fragment from the back stack when one exists and closes the activity only
        // when the stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
          AppLogger.logInfo("BACK STACK", getSupportFragmentManager().getBackStackEntryCount() + "");
          getSupportFragmentManager().popBackStack();
        } else {
          finish();
        }
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    OfflineManager.getInstance(this).onActivityEnd();
  }

  @Override
  protected void onResume() {
    super.onResume();

    DatabaseHelper mailDatabase = DatabaseHelper.getInstance(getApplicationContext());
    int accountId = mailDatabase.getLastAccountId();
    // A stored account means the list is no longer needed, so the activity closes. Execution still
    // continues to the OfflineManager call below.
    if (accountId != -1) {
      finish();
    }
    // On API 11 and above OfflineManager is told directly; on older versions the call is posted
    // through ServicesRefresher.
    if (android.os.Build.VERSION.SDK_INT > 10) {
      com.rensario.encchat.app.OfflineManager.getInstance(this).onActivityStart();
    } else {
      new Handler().post(new ServicesRefresher(this));
    }
  }

  @Override
  protected void onStart() {
    // Exceptions from super.onStart are printed and swallowed, so the activity keeps running.
    try {
      super.onStart();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  @Override
  protected void onStop() {

    super.onStop();
  }

}
