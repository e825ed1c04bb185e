/*
 * Turns an array of drawable resource ids into item views, one per id, each showing that image.
 * getView reuses recycled views and finds their ImageView through a ThumbnailHolder stored as the
 * view's tag, so findViewById runs only when a view is first inflated.
 */
package com.rensario.encchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rensario.encchat.app.R;

public class ThumbnailAdapter extends BaseAdapter {
	/**
	 * This field is static, so each new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater = null;
	private int thumbnails[];
	private int imageResId=0;
	private String tag="ThumbnailAdapter";
	public ThumbnailAdapter(Activity a, int[] data) {
		thumbnails = data;
		inflater = (LayoutInflater) a
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return thumbnails.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ThumbnailHolder holder = null;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.emo_thumbnail_item, null);
			
			holder = new ThumbnailHolder();
			
				holder.imageView = (ImageView) vi.findViewById(R.id.image);
		
			vi.setTag(holder);
		} else {
			holder = (ThumbnailHolder) vi.getTag();
		}

		imageResId=thumbnails[position];


		
		holder.imageView.setImageResource(imageResId);

		return vi;
	}
}
