/*
 * Acts as a pass-through. With TYPE set to NEW_MESSAGE_PROFILE it launches MessageDetailFragment
 * with the profile's email, and otherwise it closes at once. It also finishes on pause and on
 * stop, so it never stays in the back stack behind what it launched. OfflineManager tracking
 * mirrors the services screen.
 */
package enc.dallas.kryptonemail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.fragment.MessageDetailFragment;
import enc.dallas.kryptonemail.model.AccountConfig;

public class EmailSettingActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {
  private AccountConfig emailProfile;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    com.rensario.encchat.app.AppUtils.enableSecureWindow(EmailSettingActivity.this);
    setContentView(R.layout.mail_activity_email_setting);
    String type = getIntent().getStringExtra("TYPE");
    // The type is matched ignoring case, and a missing TYPE extra falls through to finish.
    if (type != null && type.equalsIgnoreCase("NEW_MESSAGE_PROFILE")) {
      String emailFromProfile = getIntent().getStringExtra("EMAIL");
      // The extras use the lowercase keys "type" and "emailFromProfile", unlike the incoming
      // "TYPE" and "EMAIL".
      Intent intent = new Intent(this, MessageDetailFragment.class);
      intent.putExtra("type", "NEW_MESSAGE_PROFILE");
      intent.putExtra("emailFromProfile", emailFromProfile);
      startActivity(intent);
    } else {
      finish();
    }
  }

  @Override
  public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    OfflineManager.getInstance(this).onActivityEnd();
    finish();
  }

  @Override
  protected void onResume() {
    // Exceptions from super.onResume are swallowed silently, and the OfflineManager step still
    // runs.
    try {
      super.onResume();
    } catch (Exception ex) {

    }
    if (android.os.Build.VERSION.SDK_INT > 10) {
      com.rensario.encchat.app.OfflineManager.getInstance(this).onActivityStart();
    } else {
      new Handler().post(new SettingRefresher(this));
    }
  }

  @Override
  protected void onStart() {
    try {
      super.onStart();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  @Override
  protected void onStop() {
    super.onStop();
    finish();
  }

}
