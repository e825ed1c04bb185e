/*
 * Builds the list of mail services from two resource arrays, names and icons, passes them to an
 * IconListAdapter, and hands taps to a ServiceTypeClickListener that is given this fragment.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensario.encchat.app.R;
import com.rensario.encchat.main.MainFragment;

import enc.dallas.kryptonemail.adapter.IconListAdapter;

/**
 * The main drawer's Email item while no mail account exists: the list of mail services of
 * EmailServicesActivity, as a fragment. A tapped service opens its setup screen.
 */
public class EmailServicesFragment extends MainFragment {

	Intent serviceIntent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mail_fragment_email_services, container, false);
		// The application context, not the activity, feeds the resources and the adapter.
		Context context = getActivity().getApplicationContext();
		Resources res = context.getResources();
		String[] emailServicesName = res.getStringArray(R.array.emailservicesname);
		// The icons come as a TypedArray because its items are resource references; the adapter
		// gets it together with the names array.
		TypedArray emailServicesIcon = res.obtainTypedArray(R.array.emailservicesicon);
		ListView listView = (ListView) view.findViewById(R.id.mail_list);
		// Forces the list visible, whatever visibility the layout gives it.
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(new IconListAdapter(context, R.layout.mail_list_email_services, emailServicesName,
				emailServicesIcon));
		listView.setOnItemClickListener(new ServiceTypeClickListener(this));
		// The title is set each time the view is created.
		getSherlockActivity().getSupportActionBar().setTitle(getResources().getString(R.string.email_title));
		return view;
	}
}
