/*
 * Binds the shared list of MediaGroup rows to a ListView: each row shows the formatted group size,
 * the formatted contact name, a selection checkbox and an avatar image. getView inflates a row
 * once, caches its child views in a ViewHolder tag, and rebinds those cached views on reuse.
 * Checkbox clicks go through CheckBoxClickListener to selectionListener.
 */
package com.rensario.encchat.main.clearAllMedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.R;
import com.rensario.encchat.emoji.ContactNameFormatter;

import java.util.ArrayList;

public class MediaAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<MediaGroup> groups;
	private Context context;
	/**
	 * Package-visible so CheckBoxClickListener can call it; set by ManageStorage through
	 * setSelectionListener.
	 */
	SelectionListener selectionListener;
	private ContactNameFormatter nameFormatter;

	public MediaAdapter(Context context, ArrayList<MediaGroup> groups) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groups = groups;
		this.context = context;
		this.nameFormatter = new ContactNameFormatter(context);
	}

	/**
	 * Returns null only when no list was given; otherwise an out-of-range position throws from
	 * ArrayList.get.
	 */
	public MediaGroup getGroup(int position) {
		if (groups != null) {
			return groups.get(position);
		} else {
			return null;
		}
	}

	public void setSelectionListener(SelectionListener s) {
		this.selectionListener = s;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return getGroup(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so ids shift when groups are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds the row view, reusing the ViewHolder
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_list_media_conversation,
					parent, false);
			holder = new ViewHolder(this);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.txtFileSize);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.txtNameConversation);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cbxDelete);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.contactImageIV);
			convertView.setTag(holder);
		} else {
			// recycle existing view if passed as parameter
			// This will save memory and time on Android
			// This only works if the base layout for all classes are the same
			holder = (ViewHolder) convertView.getTag();
		}
		MediaGroup group = getGroup(position);
		holder.sizeText.setText(StorageHelper.getInstance(this.context)
				.formatSize(group.getSize()));
		holder.nameText
				.setText(this.nameFormatter.formatName(group.getName()));
		holder.checkBox.setChecked(group.isSelected());
		// A new listener is set at every bind so a recycled row's checkbox toggles the group it
		// now shows, not the one it first displayed.
		holder.checkBox.setOnClickListener(new CheckBoxClickListener(this,
				group));
		String img = group.getPath();
		// The path holds the group's jid; one containing AppConfig.HOLDER_VALUE_F is loaded
		// through displayMessageImage, any other through displayJid.
		if(img.contains(AppConfig.HOLDER_VALUE_F)){
			AvatarImageLoader.getInstance(context).displayMessageImage(img, holder.imageView);
		} else{
			AvatarImageLoader.getInstance(context).displayJid(img, holder.imageView);
		}
		return convertView;
	}

}
