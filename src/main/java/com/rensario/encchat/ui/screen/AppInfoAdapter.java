/*
 * Adapter that renders a list of AppInfo rows, each an icon beside a black label, using the
 * pick_option_dialog layout. getView reuses recycled row views together with the ViewHolder stored
 * in their tag, so the child views are looked up only once per inflated row.
 */
package com.rensario.encchat.ui.screen;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.app.R;

import java.util.List;

public class AppInfoAdapter extends ArrayAdapter<AppInfo> {
    final NotificationSettings settings;
    private LayoutInflater inflater;
    private List<AppInfo> items;

    public AppInfoAdapter(NotificationSettings settings, Context context, List items) {
        super(context, R.layout.pick_option_dialog, items);
        this.settings = settings;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means the list has no recycled row to offer, so a new one is inflated
        // and its child views are found and cached.
        if(convertView == null) {
            holder = new ViewHolder(this);
            convertView = this.inflater.inflate(R.layout.pick_option_dialog, null);
            holder.title = (TextView)convertView.findViewById(R.id.textView_appname);
            holder.title.setTextColor(Color.BLACK);
            holder.icon = (ImageView)convertView.findViewById(R.id.imageView_appicon);
            holder.icon.setAdjustViewBounds(true);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Storing the holder as the tag lets the else branch get the cached views back when
            // this row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Rows are read from the same list object that was handed to the superclass, so position
        // indexes match the adapter's count.
        holder.icon.setImageDrawable(((AppInfo)this.items.get(position)).getIcon());
        holder.title.setText(((AppInfo)this.items.get(position)).getLabel());
        return convertView;
    }
}
