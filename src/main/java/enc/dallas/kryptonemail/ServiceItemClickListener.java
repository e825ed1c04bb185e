/*
 * Turns a tap on the email services list into the screen for that service, chosen only by the row
 * position.
 */
package enc.dallas.kryptonemail;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import enc.dallas.kryptonemail.fragment.AccountTypeFragment;
import enc.dallas.kryptonemail.fragment.EmailSetupFragment;
import enc.dallas.kryptonemail.fragment.ExchangeServerSettingFragment;

class ServiceItemClickListener implements AdapterView.OnItemClickListener {
    final EmailServicesActivity activity;

    ServiceItemClickListener(EmailServicesActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Position 0 starts ExchangeServerSettingFragment and position 4 starts
        // AccountTypeFragment, with both intents kept in activity.launchIntent. Every other
        // position starts EmailSetupFragment.
        switch(position){
            case 0:
            {
                activity.launchIntent = new Intent(activity, ExchangeServerSettingFragment.class);
                activity.startActivity(activity.launchIntent);
                break;
            }
            case 4:
            {
                activity.launchIntent = new Intent(activity, AccountTypeFragment.class);
                activity.startActivity(activity.launchIntent);
                break;
            }

            default:
            {
                //Starting email set up intent
                Intent setupIntent = new Intent(activity, EmailSetupFragment.class);
                // The row position is passed on unchanged, so tapping row 2 starts setup with this
                // extra set to 2.
                setupIntent.putExtra("SelectedEmailServive", position);
                activity.startActivity(setupIntent);
                break;
            }
        }
    }
}
