/*
 * Routes a tap in the services list. Position 0 opens ExchangeServerSettingFragment and position 4
 * opens AccountTypeFragment. Any other position opens EmailSetupFragment with that position in the
 * 'SelectedEmailServive' extra, so tapping row 2 sends 2. Only the first two cases keep their
 * intent in serviceIntent.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ServiceTypeClickListener implements AdapterView.OnItemClickListener {
	final EmailServicesFragment fragment;

	ServiceTypeClickListener(EmailServicesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch(position){

		case 0:
			fragment.serviceIntent = new Intent(fragment.getActivity(), ExchangeServerSettingFragment.class);
			fragment.startActivity(fragment.serviceIntent);
			break;

		case 4:
			fragment.serviceIntent = new Intent(fragment.getActivity(), AccountTypeFragment.class);
			fragment.startActivity(fragment.serviceIntent);
			break;

		default:
			Intent intent = new Intent(fragment.getActivity(), EmailSetupFragment.class);
			intent.putExtra("SelectedEmailServive", position);
			fragment.startActivity(intent);    
			break;
		}

	}
}
