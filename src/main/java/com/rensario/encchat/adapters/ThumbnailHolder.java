/*
 * Keeps a thumbnail view's ImageView so that recycled views skip the lookup.
 */
package com.rensario.encchat.adapters;

import android.widget.ImageView;

public class ThumbnailHolder {
	
	public ImageView imageView;

}
