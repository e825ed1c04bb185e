/*
 * An empty activity subclass that holds only an unassigned action button field.
 */
package enc.dallas.krypto.activation;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;

public class GettingStartedActivity extends FragmentActivity {

	Button actionButton;
}
