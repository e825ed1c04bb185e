/*
 * Turns a list of LanguageItem into rows, each showing a name with a ticked or unticked image, and
 * tracks which row is selected. A recycled row gets its views from the LanguageViewHolder stored
 * in its tag, so findViewById runs only when a row is first inflated. Drawing a selected item also
 * records its index, which LanguageItemClickListener and LanguageScreen read back.
 */
package com.rensario.enc.setting.language;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.app.R;

import java.util.ArrayList;

public class LanguageAdapter extends ArrayAdapter {

	private Context context;
	private int layoutResId;
	private ArrayList<LanguageItem> items;
	/**
	 * Starts at 0. It moves only when getView draws a selected item or a caller sets it, so until
	 * then it points at the first row.
	 */
	private int selectedPosition;

	public LanguageAdapter(Context context, int layoutResourceId,
			ArrayList<LanguageItem> items) {
		super(context, layoutResourceId, items);
		this.context = context;
		this.layoutResId = layoutResourceId;
		this.items = items;
	}

	public final int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * ArrayAdapter matches items with equals, and LanguageItem does not override it, so only the
	 * same instance is found; any other item gives -1.
	 */
	public int findPosition(LanguageItem item) {
		return super.getPosition(item);
	}

	public final void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getPosition(Object item) {
		return findPosition((LanguageItem) item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewItem = convertView;
		LanguageViewHolder holder;
		if (viewItem == null) {
			holder = new LanguageViewHolder(this);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewItem = inflater.inflate(layoutResId, null);
			viewItem.setTag(holder);
			holder.nameView = (TextView) viewItem
					.findViewById(R.id.language_name);
			holder.checkView = (ImageView) viewItem.findViewById(R.id.imvCurrent);

		} else {
			holder = (LanguageViewHolder) viewItem.getTag();
		}

		LanguageItem currentItem = items.get(position);
		holder.nameView.setText(currentItem.getName());

		if (currentItem.isSelected()) {
			holder.checkView.setImageResource(R.drawable.ic_contact_tick);
			selectedPosition = position;
		} else {
			holder.checkView.setImageResource(R.drawable.ic_contact_untick);
		}
		return viewItem;
	}

}
