/*
 * Lists MediaTags entries as rows with a text label and an activity icon looked up through the
 * PackageManager. The label is the entry's artist. The icon comes from a component whose package
 * name is the entry's title and whose class name is its album. Rows keep a PackageViewHolder in
 * their tag, so the two view lookups run only on inflation.
 */
package com.rensario.encchat.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.app.R;
import com.rensario.encchat.model2.MediaTags;

import java.util.List;

public class PackageListAdapter extends ArrayAdapter<MediaTags>
{
    private Context context;
    private int resourceId;
    private List<MediaTags> packages;

    public PackageListAdapter(Context context,
                              int resourceId,
                              List<MediaTags> packages)
    {
        super(context,
                resourceId,
                packages);
        this.context=context;
        this.resourceId=resourceId;
        // Keeps the same list the base adapter holds, and getView reads entries from it by
        // position.
        this.packages=packages;
    }


    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent)
    {
        View rowView=convertView;
        PackageViewHolder viewHolder;

        if(rowView==null)
        {
            LayoutInflater inflater=
                                   (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates without a parent, so layout parameters on the row layout's root are not
            // applied here.
            rowView=inflater.inflate(resourceId,
                    null);
            // configure view holder
            viewHolder=new PackageViewHolder(this);
            viewHolder.nameView=(TextView)rowView.findViewById(R.id.txtPackageName);
            viewHolder.icon=(ImageView)rowView.findViewById(R.id.imgPackage);
            rowView.setTag(viewHolder);
        }
        else
        {
            viewHolder=(PackageViewHolder)rowView.getTag();
        }

        // fill data
        viewHolder.nameView.setText(packages.get(position).getArtist());

        Drawable icon=null;
        try
        {
            ComponentName compName=
                                  new ComponentName(packages.get(position).getTitle(),
                                          packages.get(position).getAlbum());
            // Throws NameNotFoundException when no such activity is installed; the resulting null
            // icon also clears any image a recycled row showed.
            icon=context.getPackageManager().getActivityIcon(compName);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            icon=null;
        }
        viewHolder.icon.setImageDrawable(icon);

        return rowView;
    }
}
