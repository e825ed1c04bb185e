/*
 * Activity that only shows the mail_fragment_account_type layout and has no logic of its own.
 */
package enc.dallas.kryptonemail;

import android.app.Activity;
import android.os.Bundle;

import com.rensario.encchat.app.R;

public class AccountTypeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_fragment_account_type);
	}
}
