/*
 * Image load that falls back to a second attempt when the first one fails. It is created by
 * ImageProcessor.loadThumbnailAsync, and on failure it either hands an already present bitmap to
 * its owner or starts a new load through the util ImageProcessor singleton, whose callback reports
 * back to the same owner.
 */
package com.rensario.encchat.chat;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.model2.UploadImage;

class AlternativeThumbnailLoader extends UploadImage {

			final ImageProcessor owner;
			final String path;
			
			AlternativeThumbnailLoader(ImageProcessor owner, String path) {
				this.owner = owner;
				this.path = path;
			}

			@Override
			public void onLoadFailed() {					
				
				AppLogger.logInfo("ImageProcessor", 
						"alternativeLoadThumbnail:bmp:"+this.bitmap);
					
				// A bitmap can be set even though the load reports failure; in that case it is
				// used as is and no second load starts.
				if (this.bitmap != null) {
					owner.onThumbnailLoaded(this.bitmap);
				} else {	
					// fall back to the thumbnail folder, without the file extension
					String outputFileName = this.path;
			        int posDot = outputFileName.lastIndexOf('.');
			        // posDot > 0 keeps a name whose only dot is its first character whole, e.g.
			        // ".thumb" stays as is, while "x/pic.jpg" becomes "x/pic".
			        if (posDot > 0) {
			        	outputFileName = outputFileName.substring(0, posDot);
			        }						
			        ImageLoadCallback lcb = new ImageLoadCallback(this,"photo_tb/", outputFileName, true);
			        com.rensario.encchat.util.ImageProcessor.getInstance().loadImage(lcb); 
				}
			}
			
		}
