/*
 * Shows decrypted media from a list of file names passed in the launching intent, with pan, pinch
 * zoom and swipes between neighbouring files. onCreate reads the list, index, jid and fileType,
 * builds a GestureDetector around a SwipeGestureListener, posts an ImgViewZoomReloadRunnable and
 * calls startLoading, which opens a loading dialog and picks a loader by fileType. When a gesture
 * ends, handleGestureEnd either plays video or audio on a short tap, moves currentIndex and
 * reloads, or clamps imageMatrix so the picture stays centred or against the view edges. The
 * volatile holding flag, cleared in onDestroy, ends the retry loop in holdAndLoad.
 */
package com.rensario.ec.encchat.util.img;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageItem;
import com.rensario.encchat.util.ImageProcessor;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.VideoPlayer;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.ui.screen.LoadingScreen;

import java.io.File;

/**
 * Most state is package-private, and helper objects such as the listener, runnables, callbacks and
 * load thread are all built with this activity as an argument.
 */
public class ImgViewZoom extends SherlockActivity{
	
	
		private String logTag = "IMAGE_VIEW_ZOOM";
		
		/**
		 * Filled from the "sysFileName" extra; currentIndex picks the file shown, and swipes in
		 * handleGestureEnd move it within the array bounds.
		 */
		String[] sysFileNames = null;
		int currentIndex;
		String jid = null;
		/**
		 * In handleGestureEnd, 1 makes a short tap decrypt and play a video and 2 an audio file;
		 * any other value sends taps on to the matrix clamp.
		 */
		int mediaType;
		ImageView imageView;

		/**
		 * Taken from the "fileType" extra (default 0); startLoading acts on 10, 11 and 20, and 11
		 * also turns off swipe navigation.
		 */
		private int fileType = 0;

		// These matrices will be used to scale points of the image
		private Matrix imageMatrix = new Matrix();
		/**
		 * Reset to a copy of imageMatrix at the end of every handleGestureEnd that clamps the
		 * image.
		 */
		private Matrix savedMatrix = new Matrix();

		// The 3 states (events) which the user is trying to perform
		static final int MODE_NONE = 0;
		static final int MODE_DRAG = 1;
		/**
		 * While the mode is MODE_ZOOM, a short tap does not start playback.
		 */
		static final int MODE_ZOOM = 2;
		
		// These are attributes of our Activity
		int touchMode = MODE_NONE;
		private PointF startPoint = new PointF();
		private PointF lastPoint = new PointF();
		
		// These objects are used to perform pinch to zoom calculations
		float savedScale = 1f;
		private float minScale = 1f;
		private float savedTranslateX = 0f;
	
		
		// We save the initial width of the drawable
		float drawableWidth = 0;
		/**
		 * Intrinsic drawable size read once in onCreate; handleGestureEnd multiplies it by the
		 * matrix scale to get the on-screen image size.
		 */
		float drawableHeight = 0;
		
		// We save the "calculated" width of the drawable (with the total zoom applied)
		float scaledImageWidth = 0;
		float scaledImageHeight = 0;
		
		// The display area width and height
		float viewWidth = 0;
		float viewHeight = 0;

		boolean firstLoad = true;
		
		// This class will be used to recognize swipes
		private SwipeGestureListener gestureListener;
		private GestureDetector gestureDetector;
		
		MotionEvent downEvent;
		MotionEvent lastEvent;
		/** 
		 * Manage the middle point between 2 fingers
		 */
		PointF startMidPoint = new PointF();
		PointF currentMidPoint = new PointF();
		
		/**
		 * Sets a scale and translate on a given matrix
		 * 
		 * @param matrix The matrix which should be scaled and translated
		 * @param scale The scale that should be applied
		 * @param translateX The horizontal position which should be applied
		 * @param translateY The vertical position which should be applied
		 */ 
		private void setScaleAndTranslate(Matrix matrix,
				float scale, float translateX, float translateY) {

			// A null matrix is left alone.
			if (matrix != null) {
				// All nine values are read first so the skew and perspective entries survive;
				// scale is applied equally to both axes.
				float[] mValues = new float[9];
				matrix.getValues(mValues);
				
				mValues[Matrix.MSCALE_X] = scale;
				mValues[Matrix.MSCALE_Y] = scale;
				mValues[Matrix.MTRANS_X] = translateX;
				mValues[Matrix.MTRANS_Y] = translateY;
				
				matrix.setValues(mValues);
			}
		}

		/** 
		 * Calculate the mid point of a specified motion event
		 */
		private void setMidPoint(PointF midPoint, MotionEvent e) {
			// Needs at least two pointers in the event. Example: fingers at (100,200) and
			// (300,400) give the midpoint (200,300).
			float x = e.getX(0) + e.getX(1);
			float y = e.getY(0) + e.getY(1);
			midPoint.set(x / 2, y / 2);
		}
		
		/**
		 * Builds a description of a touch event, for debugging
		 */
		private void logEvent(MotionEvent event) {
			StringBuilder builder = new StringBuilder();
			// Indexed by the masked action code; codes 7 to 9 map to placeholder names.
			String[] actionNames = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
			int action = event.getAction();
			int actionCode = action & MotionEvent.ACTION_MASK;
			builder.append("event ACTION_").append(actionNames[actionCode]);
			if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
				// Shifts out the pointer bits that sit above the action code.
				builder.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				builder.append(")");
			}
			builder.append("[");
			for (int i = 0; i < event.getPointerCount(); i++) {
				builder.append("#").append(i);
				builder.append("(pid ").append(event.getPointerId(i));
				builder.append(")=").append((int) event.getX(i));
				builder.append(",").append((int) event.getY(i));
				if (i + 1 < event.getPointerCount())
					builder.append(";");
			}
			builder.append("]");
		}
		
		/**
		 * Reads the current scale and translation from imageMatrix, then handles three cases: a
		 * null e1 fits the image to the view width, a short tap on video or audio starts playback,
		 * and otherwise the image is switched to a neighbour or clamped into the view.
		 */
		void handleGestureEnd(MotionEvent e1, MotionEvent e2) {
			float[] mValues = new float[9];
			imageMatrix.getValues(mValues);

			float scale = mValues[Matrix.MSCALE_X];
			float translateX = mValues[Matrix.MTRANS_X];
			float translateY = mValues[Matrix.MTRANS_Y];
			float hgap = 0;
			float vgap = 0;
			
			if(e2 != null){
				float diffX = e1.getX() - e2.getX();
				float diffY = e1.getY() - e2.getY();
				// Measured on e1 alone, from its down time to its event time.
				long timeDown = e1.getEventTime() - e1.getDownTime();

				// A short tap opens the video or audio file
				if (Math.abs(diffX) < 20 && Math.abs(diffY) < 20 && (timeDown < 100 & touchMode != MODE_ZOOM)) {

					if(mediaType == 1){
						String tempFile = sysFileNames[currentIndex];
		
						// The master key is wrapped in an AesKey; the file is decrypted from the
						// video folder into "tempEnc/" with ".mp4" appended to its name.
						AesKey wrappedKey  = new AesKey(new KeyManager(ImgViewZoom.this).getMasterKey());
								
						FileCipher fCipher = new FileCipher(ImgViewZoom.this, wrappedKey);
						fCipher.initParts("EncChat Video/", sysFileNames[currentIndex], "tempEnc/", sysFileNames[currentIndex]+ ".mp4");
						boolean result = fCipher.processFile(CryptoDirection.Decrypt);

						// Falls back to the same name with ".mp4" replaced by ".enc". Example:
						// "clip.mp4" first decrypts to "clip.mp4.mp4"; the fallback reads
						// "clip.enc" and writes "clip.enc.mp4", and tempFile is updated so
						// tempPath names the same output.
						if (!result) {
							tempFile = sysFileNames[currentIndex].replace(".mp4", ".enc");
							fCipher.initParts("EncChat Video/", tempFile, "tempEnc/", tempFile+ ".mp4");
							if (!fCipher.processFile(CryptoDirection.Decrypt)) {
								return;
							}
						}
					
						String tempPath = DataAccessUtil.tempDir() + tempFile+".mp4";
						OfflineManager.setLongDelay();
						Bundle bundle = new Bundle();
						bundle.putString("VIDEO_PATH", tempPath);
		
						Intent playerIntent = new Intent(ImgViewZoom.this, VideoPlayer.class);
						// NEW_TASK and CLEAR_TOP are both set before the player is started.
						playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						playerIntent.putExtras(bundle);
						startActivity(playerIntent);
						return;
						
					}else if(mediaType == 2){
		
						// Same two-step decryption as the video branch, using the audio folder and
						// ".mp3".
						String tempSFile = sysFileNames[currentIndex];

						AesKey wrappedKey  = new AesKey(new KeyManager(ImgViewZoom.this).getMasterKey());
								
						FileCipher fCipher = new FileCipher(this, wrappedKey);
						fCipher.initParts("EncChat Audio/", sysFileNames[currentIndex], "tempEnc/", sysFileNames[currentIndex]+ ".mp3");
						boolean result = fCipher.processFile(CryptoDirection.Decrypt);

						if (!result) {
							tempSFile = sysFileNames[currentIndex]
								.replace(".mp3", ".enc");
							fCipher.initParts("EncChat Audio/", tempSFile, "tempEnc/", tempSFile+ ".mp3");
							if (!fCipher.processFile(CryptoDirection.Decrypt)) {
								return;
							}
						}					
						String music_path = DataAccessUtil.tempDir() + tempSFile+".mp3";
						OfflineManager.setLongDelay();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						
						// The FileProvider authority is the package name plus ".fileprovider"; the
						// read grant lets the chosen app open the decrypted file.
						intent.setDataAndType(FileProvider.getUriForFile(ImgViewZoom.this, getPackageName() + ".fileprovider", new File(music_path)), "audio/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// The chooser returns at once; if starting it throws, a toast is shown and
						// the file is sent to the in-app VideoPlayer under the same "VIDEO_PATH"
						// key.
						try{
						startActivity(Intent.createChooser(intent,KryptoApplication.getInstance().getResources().getString(R.string.Complete_action_using)));
						return;
						}catch(Exception E){
							Toast.makeText(ImgViewZoom.this, getResources().getString(R.string.no_music), Toast.LENGTH_SHORT).show();
						}
						Bundle bundle = new Bundle();
						bundle.putString("VIDEO_PATH", music_path);
						Intent playerIntent = new Intent(ImgViewZoom.this, VideoPlayer.class);
						playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						playerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						playerIntent.putExtras(bundle);
						startActivity(playerIntent);
						return;
						
					}
				}
			}

			// View size is re-read here so the clamp uses the current layout rather than the
			// values taken in onCreate.
			viewWidth = imageView.getWidth();
			viewHeight = imageView.getHeight();
			scaledImageWidth = drawableWidth*scale;
			scaledImageHeight = drawableHeight*scale;
			
			vgap = (viewHeight - scaledImageHeight) / 2f;
			hgap = (viewWidth - scaledImageWidth) / 2f;
			
			AppLogger.logInfo("ImgViewZoom", "onActionComplete:"+viewHeight+":"+scaledImageHeight);
	
			// Without an event the image is fitted to the view width
			if (e1 == null) {
	
				// Example: a 1080 px wide view and a 540 x 400 drawable give scale 2, height 800,
				// and in a 1920 px tall view vgap 560 and hgap 0.
				scale = viewWidth/drawableWidth;
				scaledImageHeight = drawableHeight*scale;
				vgap = (viewHeight - scaledImageHeight) / 2f;
				scaledImageWidth = drawableWidth*scale;
				hgap = (viewWidth - scaledImageWidth) / 2f;
				
				AppLogger.logInfo("ImgViewZooom", "YYYYYYYYYY:"+viewHeight+":"+scaledImageHeight+":"+vgap);
				AppLogger.logInfo("ImgViewZooom", "xxxxxxxxxx:"+viewWidth+":"+scaledImageWidth+":"+hgap);
				
			} else {
				
				// Swiping past half the view switches to the previous or next file
				if(fileType != 11){
				
					if(translateX>viewWidth/2){
						if(currentIndex>0){
							currentIndex--;
							// startLoading reloads for the new index, and the early return skips
							// the matrix update.
							startLoading();
							return;
						}
					}else{
						if(viewWidth-(drawableWidth*scale)+translateX<-viewWidth/2){
							if(currentIndex<(sysFileNames.length-1)){
								currentIndex ++;
								startLoading();
								return;
							}
						}
					}
				}
				
				// Example: view 1920, scaled height 2400. translateY 100 pins the top (vgap 0);
				// translateY -600 leaves 2400 - 600 = 1800 < 1920, so vgap -480 pins the bottom;
				// any offset between keeps translateY.
				if(scaledImageHeight < viewHeight){
					// If the new drawable height shrinks to less than the view, we center it
					AppLogger.logInfo("ImgViewZoom", "aaa1");
					vgap = (viewHeight - scaledImageHeight) / 2f;
				}else{
					// Here the new drawable height fills the view, but we didn't scroll all the way to the top.
					AppLogger.logInfo("ImgViewZoom", "aaa2");
					if(translateY > 0) {
						AppLogger.logInfo("ImgViewZoom", "aaa2a");
						vgap = 0;
					}else{
						if(scaledImageHeight+translateY < viewHeight) {
							AppLogger.logInfo("ImgViewZoom", "aaa2b");
							// And here we didn't scroll all the way to the bottom
							vgap = viewHeight- scaledImageHeight;
						}else {
							vgap = translateY;
						}
					} 	
				}
				// Same rules as the vertical case, applied to the width and translateX.
				if(scaledImageWidth < viewWidth){
					// If the new drawable width shrinks to less than the view, we center it
					AppLogger.logInfo("ImgViewZoom", "aaa3");
					hgap = (viewWidth - scaledImageWidth) / 2f;
				}else{
					// Here the new drawable width fills the view, but we didn't scroll all the way to the left.
					AppLogger.logInfo("ImgViewZoom", "aaa4");
					if(translateX > 0) {
						AppLogger.logInfo("ImgViewZoom", "aaa4a");
						hgap = 0;
					}else{
						if(scaledImageWidth+translateX < viewWidth) {
							AppLogger.logInfo("ImgViewZoom", "aaa4b");
							// And here we didn't scroll all the way to the right
							hgap = viewWidth- scaledImageWidth;
						}else {
							hgap = translateX;
						}
					} 	
				}
			}
			// Finally update the other objects with the new data
			setScaleAndTranslate(imageMatrix, scale, hgap, vgap);
			// Keeping savedMatrix equal to the clamped matrix means the next gesture starts from
			// the corrected position.
			savedMatrix.set(imageMatrix);
			imageView.setImageMatrix(imageMatrix);
		}

		/**
		 * Parses the item's timestamp; if it is more than holdIntervalMillis old (120000 ms, two
		 * minutes), loadImageAsync runs once. Otherwise the calling thread loops, sleeping 5 s and
		 * then asking ImageProcessor to load the current file again, until holding is cleared or
		 * the activity is no longer alive.
		 */
		void holdAndLoad(final MediaItem mediaItem, final LoadingScreen loadingScreen) {
			long keyTime = TimeStampFormatter.getInstance().dbStringToMillis(mediaItem.timestamp);
			long currentTime = System.currentTimeMillis();
			// Set before the age check, so only clearing the flag, for example in onDestroy, or
			// the activity dying ends the loop.
			holding = true;
			if ((currentTime - keyTime) > holdIntervalMillis) {
				// Waited long enough already, stop holding
				loadImageAsync(loadingScreen, mediaItem);
			} else {
				// Retry every 5 seconds until holding is cleared
				while (holding && Validator.isActivityAlive(this)) {
					try {
						Thread.sleep(5000);
					} catch (Exception e) {
						AppLogger.logError("ImgViewZoom", "holdAndLoad:e:" + e);
					}
					AppLogger.logInfo("ImgViewZoom", "holdAndLoaddddddddddddddddddd");
					ImgMediaLoadCallback callback =  new ImgMediaLoadCallback(this, "EncChat Images/", sysFileNames[currentIndex], loadingScreen, keyTime, mediaItem);
					ImageProcessor.getInstance().loadImage(this, callback);
				}
			}
		}
		
		/**
		 * Volatile so the loop sees onDestroy clearing the flag from another thread.
		 */
		volatile boolean holding = true;
		long holdIntervalMillis = 120000L;


		/**
		 * Dialogs and bitmaps are handed to the UI thread through runOnUiThread.
		 */
		private void showPlaceholder(final LoadingScreen loadingScreen) {
			runOnUiThread(new MissingMediaDialogRunnable(this, loadingScreen));
		}
		
		void showBitmap(final LoadingScreen loadingScreen, final Bitmap bitmap) {
			runOnUiThread(new BitmapApplyRunnable(this, bitmap, loadingScreen));
		}

		/**
		 * Shows dialogs only: a placeholder dialog for a null item, otherwise an error dialog, but
		 * only while the activity is still alive.
		 */
		void loadImageAsync(final LoadingScreen loadingScreen, final MediaItem mediaItem) {
			if (mediaItem == null) {
				showPlaceholder(loadingScreen);
			} else {
				if (Validator.isActivityAlive(ImgViewZoom.this)) {
					runOnUiThread(new ImgLoadErrorDialogRunnable(this, loadingScreen));
				}
			}
		}
		
		
		/**
		 * Same midpoint as setMidPoint, but returns a new PointF instead of filling an existing
		 * one.
		 */
		private PointF getMidPoint(MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			return new PointF(x / 2, y / 2);
		}

		
		/**
		 * The loading dialog can be cancelled with back but not by touching outside it. Type 10
		 * loads on its own thread, type 11 runs its loader on the UI thread, and type 20 loads the
		 * profile image named "F_IMG_" plus jid; any other type leaves the dialog with no loader
		 * started.
		 */
		final void startLoading(){
			
			LoadingScreen loadingScreen = new ImgViewZoomBackHandler(this, this);
			loadingScreen.enableCancel();
			loadingScreen.disableCancelOnTouchOutside();
			loadingScreen.showDialog();
			
			switch(fileType){
				case 10:
	
					ImgViewLoadThread loadThread = new ImgViewLoadThread(this, loadingScreen);
					loadThread.start();
					break;

				case 11:
					Runnable loader = new ProfileImageLoader(this, loadingScreen);
					runOnUiThread(loader);
					break;
				case 20:
					String sfile = "F_IMG_"+jid;
					ImageItem item = ImageItem.namedProfileImage(jid, sfile);
					ImgLoadCallback updater =  new ImgLoadCallback(this, item, loadingScreen);
					ImageProcessor.getInstance().loadImage(updater);
					break;
				default:
					break;
			}
			
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
	        // The action-bar home button closes the activity; every item still goes to the
	        // superclass.
	        switch(item.getItemId()){
	        	case android.R.id.home:
	        		finish();
	        		break;
	        	default:
	        		break;
	        }
			return super.onOptionsItemSelected(item);
		}	

		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			// The secure window flag is applied before the layout is set.
			AppUtils.enableSecureWindow(this);
		    setContentView(R.layout.img_view_zoom);
		    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		    
			Intent prevIntent = this.getIntent();
			
			// Missing extras give a null array and jid, index 0 and fileType 0.
			sysFileNames = prevIntent.getStringArrayExtra("sysFileName");
			currentIndex = prevIntent.getIntExtra("index", 0);
			jid = prevIntent.getStringExtra("jid");
			fileType = prevIntent.getIntExtra("fileType",0);

			AppLogger.logInfo("", "~~~~~~~~~~~~~~~~~~~~fileType: "+fileType);
			imageView = (ImageView) findViewById(R.id.imageViewZoom);

			Rect r = new Rect();
			imageView.getDrawingRect(r);

			// The layout must supply an initial drawable, since its intrinsic size is read here.
			drawableWidth = imageView.getDrawable().getIntrinsicWidth();
			drawableHeight = imageView.getDrawable().getIntrinsicHeight();
		
			scaledImageWidth = drawableWidth;
			scaledImageHeight = drawableHeight;
			
			viewWidth = imageView.getWidth();
			viewHeight = imageView.getHeight();

			// Create our motion detectors to perform some logic upon touch events
			gestureListener = new SwipeGestureListener(this);
			// Built with a null handler and multitouch ignored by the detector.
			gestureDetector = new GestureDetector(getApplicationContext(),gestureListener, null, true);
			
			Runnable reloader = new ImgViewZoomReloadRunnable(this);	
			Handler handler = new Handler();
			// The Handler is created in onCreate, so the reload runnable runs on this thread's
			// looper 100 ms later.
			handler.postDelayed(reloader, 100);
			
			startLoading();
		}

		@Override
		protected void onDestroy() {
			// Clearing holding first lets a running holdAndLoad loop exit at its next check; then
			// the image references are dropped.
			holding = false;
			imageView.setImageBitmap(null);
			imageView.setImageDrawable(null);
			imageView = null;
			super.onDestroy();
		}

		@Override
		protected void onPause() {
			super.onPause();
			OfflineManager om = OfflineManager.getInstance(this);
			// onPause and onResume report this activity's end and start to OfflineManager in
			// matching pairs.
			om.onActivityEnd();
		}

		@Override
		protected void onResume() {
			super.onResume();
			OfflineManager om = OfflineManager.getInstance(this);
			om.onActivityStart();
		}
}
