/*
 * Callback for the fallback image load started by AlternativeThumbnailLoader. It passes the error
 * code and message, or the finished bitmap, to the ImageProcessor that owns that loader, so both
 * load paths report to the same hooks.
 */
package com.rensario.encchat.chat;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;

class ImageLoadCallback extends ImageItem {

        final AlternativeThumbnailLoader owner;
        
        ImageLoadCallback(AlternativeThumbnailLoader owner, String url, String folder, boolean saveFile) {
                super(url, folder, saveFile);
                this.owner = owner;
        }

        @Override
        public void onError(int code, String msg) {
                AppLogger.logInfo("ImageProcessor", 
                                "ImageLoadCompelted_error:"+code+":"+msg);      
                owner.owner.onLoadError(code, msg);
        }

        @Override
        public void onBitmapReady() {
                owner.owner.onThumbnailLoaded(this.getBitmap());
        }
}
