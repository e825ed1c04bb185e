/*
 * Makes the tapped row the only checked one. It then stores that row's account id, not its
 * position, as the adapter's selection and redraws the list.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.AdapterView;

class KeepingItemClickListener implements AdapterView.OnItemClickListener {
	final EmailKeepingFragment fragment;

	KeepingItemClickListener(EmailKeepingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		fragment.keepOptions.get(pos).setChecked(true);
		for (int i = 0; i < fragment.keepOptions.size(); i++) {
			if (i == pos) {

			} else {
				fragment.keepOptions.get(i).setChecked(false);
			}
		}
		fragment.adapter.setSelectedPosition(fragment.keepOptions.get(pos)
				.getAccountId());
		fragment.adapter.notifyDataSetChanged();

	}
}
