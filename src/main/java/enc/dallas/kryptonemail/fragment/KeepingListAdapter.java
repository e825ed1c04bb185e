/*
 * Shows each KeepingItem as a row with its address and a check mark when it is checked. The
 * adapter keeps the same list it was given, so changes to those items appear after
 * notifyDataSetChanged.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.app.R;

import java.util.List;

public class KeepingListAdapter extends ArrayAdapter<KeepingItem> {
	final EmailKeepingFragment fragment;
	private Context context;
	/**
	 * Stays -1 until setSelectedPosition is called; KeepingItemClickListener stores an account id
	 * here.
	 */
	private int selectedPosition = -1;
	private List<KeepingItem> items;

	public KeepingListAdapter(EmailKeepingFragment fragment, Context context, int resourceId,
			List<KeepingItem> items) {
		super(context, resourceId, items);
		this.fragment = fragment;
		this.context = context;
		this.items = items;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView;
		// A new row is inflated on every call and convertView is never reused, so the check mark
		// starts at the layout's default visibility and is only turned on below.
		rowView = mInflater.inflate(R.layout.mail_list_mailkeeing_row, null);

		TextView email = (TextView) rowView.findViewById(R.id.tvEmailKeeping);
		ImageView checker = (ImageView) rowView.findViewById(R.id.checker);

		KeepingItem row_pos = items.get(position);

		email.setText(row_pos.getEmail());

		if (row_pos.isChecked()) {
			// item checked _ set as visible
			checker.setVisibility(View.VISIBLE);
		}

		return rowView;
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();

	}
}
