/*
 * Lists fixed rows, each an icon with a label. Labels come from a string array and icons from a
 * TypedArray read at the same index. Both must therefore be in the same order, and the icons must
 * have an entry for every label. The row count is the label count.
 */
package enc.dallas.kryptonemail.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.app.R;

public class IconListAdapter extends ArrayAdapter {
    private TypedArray icons;
    private LayoutInflater inflater;
    private String[] labels;
    private int layoutId;

    public IconListAdapter(Context context, int layoutId, String[] labels, TypedArray icons) {
        super(context, layoutId, labels);
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.labels = labels;
        this.icons = icons;
        this.layoutId = layoutId;
    }

    public String getLabel(int position) {
        return this.labels[position];
    }

    @Override
    public int getCount() {
        return this.labels.length;
    }

    @Override
    public Object getItem(int position) {
        return getLabel(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. The icon and its
        // label are bound here.
        View rowView = this.inflater.inflate(this.layoutId, null);
        ((ImageView) rowView.findViewById(R.id.icon)).setImageDrawable(this.icons.getDrawable(position));
        ((TextView) rowView.findViewById(R.id.label)).setText(this.labels[position]);
        return rowView;
    }
}
