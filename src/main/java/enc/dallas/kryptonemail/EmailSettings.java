/*
 * Hosts GlobalSettingsFragment in the content_frame container, with a secure window.
 */
package enc.dallas.kryptonemail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.fragment.GlobalSettingsFragment;

public class EmailSettings extends com.actionbarsherlock.app.SherlockFragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    com.rensario.encchat.app.AppUtils.enableSecureWindow(EmailSettings.this);
    setContentView(R.layout.mail_activity_main);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    Fragment fragment = new GlobalSettingsFragment();
    // replace rather than add means each onCreate leaves a single fragment in the frame.
    transaction.replace(R.id.content_frame, fragment);
    transaction.commit();
  }

}
