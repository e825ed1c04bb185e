/*
 * Shows a list of attachments, one row each, with an icon, the file name and a remove button. The
 * adapter works on the caller's list itself, so addAttachment and removeAttachment change that
 * list and refresh the view. For each row, jpg, jpeg or png files are decoded from their content
 * URI into the icon. Other files show the icon of the first app that can open their MIME type, or
 * a generic file icon.
 */
package enc.dallas.kryptonemail.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.files.AttachmentInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class AttachmentAdapter extends ArrayAdapter {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_PICKED = 1;
    private ArrayList<AttachmentInfo> attachments;
    private Context context;
    /**
     * Positions in this set get view type 1; all other positions get 0.
     */
    private TreeSet<Integer> selectedPositions = new TreeSet<>();
    private Uri currentUri;

    public AttachmentAdapter(Context context, ArrayList<AttachmentInfo> content) {
        super(context, R.layout.mail_item_attachment, content);
        this.context = context;
        this.attachments = content;
    }

    public AttachmentInfo getAttachment(int position) {
        return this.attachments.get(position);
    }

    public ArrayList<AttachmentInfo> getAttachments() {
        return this.attachments;
    }

    public void addAttachment(AttachmentInfo att) {
        this.attachments.add(att);
        notifyDataSetChanged();
    }

    public void removeAttachment(AttachmentInfo att) {
        // Removes the first element equal to att; if the list holds a duplicate, that duplicate
        // stays.
        this.attachments.remove(att);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return getAttachment(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an earlier attachment is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (this.selectedPositions.contains(Integer.valueOf(position))) {
            return TYPE_PICKED;
        }
        return TYPE_NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // "layout_inflater" is the name of the LayoutInflater system service.
            rowView = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.mail_item_attachment, null);
        }
        // A fresh holder is built and filled on every call and is not stored on the row, so the
        // child views are looked up each time.
        AttachmentViewHolder holder = new AttachmentViewHolder();
        holder.label = (TextView) rowView.findViewById(R.id.label);
        holder.icon = (ImageView) rowView.findViewById(R.id.icon);
        holder.cancel = (ImageView) rowView.findViewById(R.id.cancel);
        // The listener keeps this position. After a removal, the refresh rebinds each row with its
        // new position.
        holder.cancel.setOnClickListener(new RemoveClickListener(this, position));
        // currentUri holds only the URI of the row bound most recently.
        this.currentUri = getAttachment(position).getUri();
        getAttachment(position).getFileName();
        // The value is compared as a file extension. It must not be null, since equalsIgnoreCase
        // is called on it.
        String mimetype = getAttachment(position).getMimeType();
        // The generic icon is set first so it stays in place if the image cannot be read.
        holder.icon.setImageResource(R.drawable.mail_ic_file_other);
        if (mimetype.equalsIgnoreCase("jpg") || mimetype.equalsIgnoreCase("jpeg") || mimetype.equalsIgnoreCase("png") || mimetype.equalsIgnoreCase("png")) {
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream in = rowView.getContext().getContentResolver().openInputStream(this.currentUri)) {
                holder.icon.setImageDrawable(Drawable.createFromStream(in, null));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(getAttachment(position).getUri());
            // MimeTypeMap turns the extension into a MIME type, for example "pdf" into
            // "application/pdf"; an unknown extension gives null.
            i.setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimetype));
            List<ResolveInfo> handlers = rowView.getContext().getPackageManager().queryIntentActivities(i, 0);
            // No app may handle this file type; then the generic file icon is shown
            if (!handlers.isEmpty()) {
                // Only the icon of the first matching app is used.
                ResolveInfo ri = handlers.get(0);
                Drawable img = ri.loadIcon(rowView.getContext().getPackageManager());
                ri.loadLabel(rowView.getContext().getPackageManager());
                holder.icon.setImageDrawable(img);
            }
        }
        holder.label.setText(getAttachment(position).getFileName());
        return rowView;
    }
}
