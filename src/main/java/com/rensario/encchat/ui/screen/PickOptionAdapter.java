/*
 * Renders PickOption entries as rows with an icon and black label text. Recycled rows are reused
 * through a PickOptionViewHolder stored in each row's tag.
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

public class PickOptionAdapter extends ArrayAdapter<PickOption> {
    final ChatSettings settings;
    private LayoutInflater inflater;

    private List<PickOption> items;

    public PickOptionAdapter(ChatSettings settings, Context ctx, List<PickOption> items) {
        super(ctx, R.layout.pick_option_dialog, items);
        this.settings = settings;
        inflater = LayoutInflater.from(ctx);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PickOptionViewHolder holder;
        // A row is inflated and its views are looked up only once. Later calls with a recycled row
        // read the holder back from the tag.
        if (convertView == null) {
            holder = new PickOptionViewHolder(this);
            // Inflating with a null parent means the row root's layout parameters are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.pick_option_dialog, null);
            holder.text = (TextView) convertView.findViewById(R.id.textView_appname);
            holder.text.setTextColor(Color.BLACK);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageView_appicon);
            holder.icon.setAdjustViewBounds(true);
            holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            convertView.setTag(holder);
        } else {
            holder = (PickOptionViewHolder) convertView.getTag();
        }

        // The constructor handed this same list to ArrayAdapter, so the positions used here match
        // getItem and getCount.
        holder.icon.setImageDrawable(items.get(position).getIcon());
        holder.text.setText(items.get(position).getLabel());

        return convertView;
    }

}
