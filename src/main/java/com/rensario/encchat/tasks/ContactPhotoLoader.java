/*
 * Loads a contact photo from a content URI in the background. It sets the photo on an ImageView
 * only if that view still exists and still carries the tag it had when the task was created. The
 * view is held weakly so a pending load doesn't keep it alive. The tag check stops a row that was
 * rebound to another contact from getting this photo.
 */
package com.rensario.encchat.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.rensario.encchat.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ContactPhotoLoader extends AsyncTask {
	private static final String TAG = ContactPhotoLoader.class.getSimpleName();
	public WeakReference<ImageView> imageView;
	public Uri photoUri;
	public Context context;
	public String tag;

	public ContactPhotoLoader(ImageView imageView, Uri uri, Context context) {
		this.photoUri = uri;
		this.imageView = new WeakReference<ImageView>(imageView);
		// The view must be non-null here, and its tag must be a String or null.
		tag = (String) this.imageView.get().getTag();
		this.context = context;
	}

	protected Bitmap loadPhoto(Void... params) {
		Bitmap photo = null;
		InputStream photoDataStream = null;
		try {
			photoDataStream = context.getContentResolver().openInputStream(photoUri);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure to open the stream is logged and leaves the stream null, so the method
			// returns null.
			AppLogger.logError(TAG, "Error: cannot loading the photo from contacts provider");
		}
		if (photoDataStream != null) {
			try {
				photo = BitmapFactory.decodeStream(photoDataStream);
			} finally {
				try {
					photoDataStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return photo;
	}

	protected void setPhoto(Bitmap photo) {
		if (imageView != null && imageView.get() != null && imageView.get().getTag().equals(tag) && photo != null) {
			imageView.get().setImageBitmap(photo);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadPhoto((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		setPhoto((Bitmap) result);
	}
}
