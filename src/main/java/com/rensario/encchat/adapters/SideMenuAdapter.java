/*
 * Backs a side menu ListView from two parallel lists of UserInfo, one for the normal look and one
 * for the checked look, both indexed by the same position. Each UserInfo supplies a drawable id
 * through getCount, a title through getName, and badge text through getDescription, shown only
 * when isFlag is true. getView reads the list's checked state for the row to choose between the
 * two lists, so the parent it receives must be a ListView.
 */
package com.rensario.encchat.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.rensario.encchat.app.R;
import com.rensario.encchat.app.UserInfo;

import java.util.ArrayList;

public class SideMenuAdapter extends BaseAdapter {
    protected ArrayList<UserInfo> items;
    /**
     * Must hold at least as many entries as items, since checked rows index it by the same
     * position.
     */
    protected ArrayList<UserInfo> checkedItems;
    protected Context context;
    public int selectedPosition = -1;
    public LayoutInflater inflater;

    public SideMenuAdapter(Context context, ArrayList<UserInfo> items, ArrayList<UserInfo> checkedItems) {
        super();
        this.context = context;
        this.items = items;
        this.checkedItems = checkedItems;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Converts density-independent pixels to pixels for the current display, truncating; for
     * example, 25 dp at density 2.0 gives 50 px.
     */
    private int dpToPx(int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
        return px;
    }

    public UserInfo getMenuItem(final int position) {
        return items.get(position);
    }

    public ArrayList<UserInfo> getItems() {
        return this.items;
    }
    public void setItems(ArrayList<UserInfo> ref) {
        this.items = ref;
    }

    /**
     * Storing the position redraws every row through notifyDataSetChanged; the row highlight
     * itself comes from the ListView's checked state.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getMenuItem(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they change when items are reordered.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SideMenuViewHolder holder;
        getMenuItem(position);

        if (view == null) {
            // Inflating without a parent drops the item root's layout parameters; the holder is
            // stored under its own tag key so the plain tag stays free.
            view = this.inflater.inflate(R.layout.side_menu_list_item, null);
            holder = new SideMenuViewHolder(view);
            view.setTag(R.id.side_menu_holder, holder);
        } else {
            holder = (SideMenuViewHolder) view.getTag(R.id.side_menu_holder);
        }

// UnChecked data
        holder.icon.setImageResource(items.get(position).getCount());
        holder.title.setText(items.get(position).getName());
        if(items.get(position).isFlag())
        {
            holder.counter.setVisibility(View.VISIBLE);
            holder.counter.setText(items.get(position).getDescription());
            // The badge is forced to a 25 by 25 dp square.
            int height = dpToPx(25);
            int width = dpToPx(25);

            holder.counter.setHeight(height);
            holder.counter.setWidth(width);
        }
        else{
            holder.counter.setVisibility(View.GONE);
        }

        // This cast throws ClassCastException if the adapter is attached to anything other than a
        // ListView.
        ListView lw = (ListView) parent;
        holder.checkable.setChecked(lw.isItemChecked(position));


        if (lw.isItemChecked(position)) {
            holder.title.setTextColor(this.context.getResources().getColor(R.color.white));
            holder.title.setTypeface(null, Typeface.BOLD);
            holder.icon.setImageResource(checkedItems.get(position)
                    .getCount());

            // For checked rows, the badge follows the checked entry's flag and text and replaces
            // the one set above.
            if(checkedItems.get(position).isFlag())
            {
                holder.counter.setVisibility(View.VISIBLE);
                holder.counter.setText(checkedItems.get(position).getDescription());
                int height = dpToPx(25);
                int width = dpToPx(25);

                holder.counter.setHeight(height);
                holder.counter.setWidth(width);
            }
            else {
                holder.counter.setVisibility(View.GONE);
            }

        } else {
            // Unchecked rows reset the colour, weight and icon, since a recycled view may still
            // carry the checked styling.
            holder.title.setTextColor(Color.parseColor("#AAAAAA"));
            holder.title.setTypeface(null, Typeface.NORMAL);
            holder.icon.setImageResource(items.get(position).getCount());
        }

        return view;
    }

}
