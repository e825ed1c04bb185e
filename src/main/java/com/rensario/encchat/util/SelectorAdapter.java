/*
 * Feeds a list of SelectorItem entries into a list widget, drawing each row from the crop_selector
 * layout with the item's icon and label.
 */
package com.rensario.encchat.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.app.R;

import java.util.ArrayList;

public class SelectorAdapter extends ArrayAdapter<SelectorItem>
{
  private LayoutInflater inflater;
  private ArrayList<SelectorItem> items;

  public SelectorAdapter(Context context, ArrayList<SelectorItem> theItems)
  {
    super(context, R.layout.crop_selector, theItems);
    this.items = theItems;
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Inflates a new row only when the widget offers no recycled view; otherwise the old row is
    // refilled in place.
    if (convertView == null)
    {
      convertView = this.inflater.inflate(R.layout.crop_selector, null);
    }

    SelectorItem item = this.items.get(position);
    if (item != null)
    {
      ImageView image = (ImageView)convertView.findViewById(R.id.iv_icon);
      TextView text = (TextView)convertView.findViewById(R.id.tv_name);

      image.setImageDrawable(item.icon);
      text.setText(item.label);
    }
    else
    {
      // A null entry yields a null row instead of a filled one.
      convertView = null;
    }

    return convertView;
  }
}
