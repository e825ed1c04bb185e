/*
 * Lets an activity obtain one image from the camera or the gallery, optionally through a crop
 * step, and delivers it to an ImageItem as a reduced bitmap rotated to match its EXIF orientation,
 * or reports an error there. selectImageSource starts the picker, and the activity must pass its
 * result to onActivityResult, which reads the picked image and hands it to dispatchImage or to the
 * crop launcher. The static imageUri carries the image location from the launch to the result, and
 * between result handlers, so it is shared by every instance. Files over 5 MB are rejected before
 * decoding.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.locale.LocaleUpdater;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageItem;
import com.soundcloud.android.crop.Crop;

import app.crop.CropLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageSelectorUtil {

	public static final String TAG = "ImgSelectorUtil_v2";
	/**
	 * Written by selectFromCamera, onActivityResult and handleImageResult, and read by
	 * dispatchImage. Because it is static, a second selection started before the first result
	 * arrives replaces it.
	 */
	public static Uri imageUri = null;			// to store the capture/pick image
	/**
	 * Replaced with a new updater at the start of every onActivityResult call.
	 */
	private LocaleUpdater cleaner;
	
	// This is the comm mode to facilitate data exchange (handler to activity)
	public static final int MODE_FILE_PATH = 1;		// data passed to intent in file system
	/**
	 * MODE_STREAM and MODE_CAMERA share one branch in dispatchImage, which opens imageUri's path
	 * as a local file. MODE_LIBRARY first resolves a content uri to a path.
	 */
	public static final int MODE_STREAM = 2;		// data passed to intent as a byte stream
	public static final int MODE_CAMERA = 3;		// data passed when capturing by camera
	public static final int MODE_LIBRARY = 4;		// data passed by gallery selection
	
	private static final int DEFAULT_MODE = MODE_FILE_PATH;	// default mode to be used	
	public static final int REQUEST_CAMERA = 610;			// request code for camera capture
	public static final int REQUEST_GALLERY = 611;			// request code to display gallery
	public static final int REQUEST_CROP = 622;				// request code for crop
	public static final int REQUEST_CAMERA_CROP = 612;			// request code for camera capture with crop
	public static final int REQUEST_GALLERY_CROP = 76;			// request code to display gallery with crop
	
	private static Locale locale = null;
	private static AppPreferences listener = null;
	private static String cachedPath = null;

    // get the orientation of camera image
    public static int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath){
        // Maps only the three pure EXIF rotations to degrees. Normal, flipped, transposed or
        // missing tags give 0. Any exception, including the notifyChange call or an unreadable
        // file, is logged and also gives 0.
        int rotate = 0;
        try {
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            AppLogger.logError(TAG, "getCameraPhotoOrientation:e:"+e);
        }
        return rotate;
    }

    /**
     * Returns a rotated copy and leaves the input unrecycled. Only an Error, such as running out
     * of memory, is caught, and then the unrotated input is returned. A null bitmap still throws.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float orientation){
    	try{
    		Matrix matrix = new Matrix();
    		matrix.postRotate(orientation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    	}catch(Error e){
    	}
        return bitmap;
    }

    // load bitmap from file name
    private Bitmap loadBitmap(Uri imgUri) {
    	// Decodes at full size. Returns null when no file exists at the uri's path.
    	Bitmap bm = null;
    	File imgFile = new File(imgUri.getPath());
    	if(imgFile.exists()){
    		bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
    	}
    	return bm;
    }

    /**
     * Reads the DATA column of the first row. A null uri skips the query and parses an empty
     * string. The cursor is closed even when reading throws.
     */
    private Uri getPathFromUri(Uri contentUri, Activity act){
        String res = "";
        
        if(contentUri!=null){
        	String[] proj = { MediaStore.Images.Media.DATA };
        	Cursor cursor=null;
        	try{
        		cursor = act.getContentResolver().query(contentUri, proj, null, null, null);
        		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        		cursor.moveToFirst();
        		res = cursor.getString(column_index);
        	}finally{
        		if(cursor!=null)
        			cursor.close();
        	}
        }
        return Uri.parse(res);
    }

    /**
     * Always the same file name, so each camera capture overwrites the previous one. The no-media
     * marker is only written when the temp directory has to be created.
     */
    private File getGroupImageFile(Context context) {
    	File tempDir = new File(DataAccessUtil.tempDir());
    	if(!tempDir.exists()){
    		tempDir.mkdirs();
    		DataAccessUtil.createNoMediaFile(tempDir);
    	}

    	File groupImageFile = new File(tempDir,"group_image.tmp");
    	return groupImageFile;
    }
	
    /**
     * Decodes a reduced bitmap, rotates it, and writes it as JPEG quality 90 to imageFinal.tmp in
     * the cache directory, deleting any earlier copy. It returns that path, or the source path if
     * writing throws. If decoding gives null, an empty file is still written and its path
     * returned.
     */
    private String saveRotatedImage(File uri, int orientation, Activity act) {

    	Bitmap b = ImageReducer.decodeReduced(uri, null);

    	if(orientation!=0)
    		b = rotateAndRecycle(b,orientation);

    	File storageDir = act.getCacheDir();
    	if(!storageDir.exists()){
    		storageDir.mkdir();
    	}
    	File file = new File(storageDir, "imageFinal.tmp");

    	String ret = "";
    	if(file.exists())
    		file.delete();

    	try {
    		FileOutputStream out = new FileOutputStream(file);
    		if(b!=null)
    			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
    		out.flush();
    		out.close();
    		if(b!=null)
    			b.recycle();
    		b = null;

    		ret = file.getPath();
    	} catch (Exception e) {
    		AppLogger.logException(TAG, e);
    		ret = uri.getPath();
    	}

    	return ret;
    }

    /**
     * Looks up activities that answer the crop action for image types. When none exist it shows a
     * toast and returns; otherwise it attaches imageUri as the intent's data.
     */
    private void startCrop(Activity act){
    	AppLogger.logInfo(TAG, "doCrop:act"+act);
    	final ArrayList<Object> cropOptions = new ArrayList<Object>();

    	Intent intent = new Intent("com.android.camera.action.CROP");
    	intent.setType("image/*");

    	List<ResolveInfo> list = act.getPackageManager().queryIntentActivities( intent, 0 );

    	int size = list.size();

    	if (size == 0) {
    		Toast.makeText(act, act.getResources().getString(R.string.ok_cannot_find_image_crop_app), Toast.LENGTH_SHORT).show();
    		return;
    	}else{
    		intent.setData(imageUri);
    	}
    }
    
    public ImageSelectorUtil(){
    }

    /**
     *  Starts the activity that lets the user pick an image from the given source.
     *  Once done, onActivityResult will be called with the matching request code.
     *  
     * @param act: the current activity (usually)
     * @param source: 701 camera, 702 gallery, 703 camera with crop, 704 gallery with crop
     */
	public void selectImageSource(Activity act, int source){
		// Maps 701 to 704 to camera or gallery, with or without crop. Any other value starts
		// nothing, and the ImageItem is never called.
		switch(source){
		case 701:
			selectFromCamera(act, false);
			break;
		case 702:
			selectFromGallery(act, false);
			break;
		case 703:
			selectFromCamera(act, true);
			break;
		case 704:
			selectFromGallery(act, true);
			break;	
		}
    }

    /**
     * Launches an intent to pick an image from Gallery.
     * @param act: the activity launching it
     * @param crop: whether the picked image is to be cropped
     */
    private void selectFromGallery(Activity act, boolean crop){
    	AppLogger.logInfo(TAG, "selectFromGallery");

    	Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
    	// Asks the picker to offer only content already on the device.
    	photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

    	photoPickerIntent.setType("image/*");

    	int request = REQUEST_GALLERY;
    	
    	if(crop)
    		request = REQUEST_GALLERY_CROP;
    	
    	act.startActivityForResult(photoPickerIntent, request);

    }

    /**
     * Launches an intent to select an image from camera.
     * @param act: the activity launching it
     * @param crop: whether the captured image is to be cropped
     */
    private void selectFromCamera(Activity act, boolean crop){

    	// When act is null nothing is launched and imageUri is left as it was.
    	AppLogger.logInfo(TAG, "selectFromCamera");

    	if(act!=null){
	    	// Set before launching so the result handler can find the photo after the camera
	    	// returns. The camera writes it through the app's FileProvider, as the file is private.
	    	File groupImageFile = getGroupImageFile(act);
	    	imageUri = Uri.fromFile(groupImageFile);
	    	
	    	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);     
	    	// The authority must match the FileProvider declared for this package, or
	    	// getUriForFile throws. imageUri keeps the file form so the result handlers can open
	    	// the file directly.
	    	cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider", groupImageFile));
	    	// Without this grant the camera app cannot write into the provider's file.
	    	cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	    	
	    	int request = REQUEST_CAMERA;
	    	
	    	if(crop)
	    		request = REQUEST_CAMERA_CROP;
	    	
	        // A missing camera app is only logged. The ImageItem gets no callback, and imageUri
	        // already points at the placeholder file.
	        try {
	            act.startActivityForResult(cameraIntent, request);                        
	        } catch (ActivityNotFoundException e) {
	        	AppLogger.logError(TAG, "E0:" + e.toString());
	        }
    	}

    }
    
    
    /**
     * Call this method from the activity's onActivityResult.
     * Passes the selected image (or an error) to the given image item.
     */
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data, ImageItem imgObj){
    	
    	// Runs before the result code is checked, so it happens even when the user cancels.
    	cleaner = new LocaleUpdater(act.getApplicationContext());
        cleaner.apply();
        
    	AppLogger.logInfo(TAG, "onActivityResult:"+requestCode+":"+resultCode+":"+imageUri+":"+Activity.RESULT_OK+":"+data);
    	// A cancelled or failed result returns without calling the ImageItem.
    	if(resultCode==Activity.RESULT_OK){
    		Bitmap sheet;
    		Uri ext;
	    	switch (requestCode) {
	    	// When a uri comes back it is re-encoded through handleImageResult, which may replace
	    	// imageUri with the cached file. The crop is then launched on whatever imageUri holds,
	    	// and its result arrives later as Crop.REQUEST_CROP.
	    	case REQUEST_GALLERY_CROP:
	    		try {
	    			if( data != null && data.getData() != null ){
	    				ext = data.getData();
	    				imageUri = ext;
	    				handleImageResult(ext, REQUEST_GALLERY, act);
	    			}
	    			
	    			new CropLauncher(imageUri, act);
	    			return;
	    		} catch (Exception e) {
	    			AppLogger.logError(TAG, "onActivityResult:e:" + e);
	    		}
	    		break;
	    	// The result intent is not read. The photo is taken from the imageUri set when the
	    	// camera was launched.
	    	case REQUEST_CAMERA:
	    		try{
	    			dispatchImage(act, MODE_CAMERA, imgObj);
	    			return;
	    		}catch(Exception ex){
	    			AppLogger.logError(TAG, "onActivityResult:e:" + ex);
	    		}
	    		break;
	    	case REQUEST_GALLERY:
	    		try{
	    			// A null intent or null extras throws here. The outer catch then leads to the
	    			// 1204 error below.
	    			imageUri = data.getData();
	    			if (imageUri == null) {
	    				Bundle bun = data.getExtras();
	    				if(!bun.isEmpty())
	    					imageUri = (Uri) bun.getParcelable(Intent.EXTRA_STREAM);
	    			}
	    			
	    			try{
	    				if(imageUri!=null){
		    				// 5 MB limit
		    				if(new File(DataAccessUtil.getInstance().getPathFromUri(act, imageUri)).length() > 5242880L ){
		    					if(imgObj!=null)
			    					imgObj.onError(0, "");
		    					return;
		    				}
	    					dispatchImage(act, MODE_LIBRARY, imgObj);
	    				}
	    				// When no uri could be found, this returns without calling the ImageItem.
	    				return;
	    			}catch (Exception e){
	    				AppLogger.logError("ImgSelectorUtil", "file not found");
	    				imgObj.onError(0, "");
	    				return;
	    			}
	    		}catch(Exception ex){
	    			AppLogger.logError(TAG, "onActivityResult:e:" + ex);
	    		}
	    		break;
	    	// Unlike the gallery crop, the image is not re-encoded before cropping. If no uri
	    	// comes back, the file set by selectFromCamera is cropped.
	    	case REQUEST_CAMERA_CROP:
	    		try {
	    			if( data != null && data.getData() != null ){
	    				ext = data.getData();
	    				imageUri = ext;
	    			}
	    			
	    			new CropLauncher(imageUri, act);
	    			return;
	    		} catch (Exception e) {
	    			AppLogger.logError(TAG, "onActivityResult:e:" + e);
	    		}
	    		break;
	    		
	    	// The crop output is re-encoded with its EXIF rotation applied, and imageUri then
	    	// points at the cached JPEG. getBitmap loads that file at full decoded size, not
	    	// through ImageReducer.
	    	case Crop.REQUEST_CROP:
	    		try {
	    			imageUri = Crop.getOutput(data);
	    			handleImageResult(imageUri, REQUEST_CAMERA_CROP, act);
	    			
	    			sheet = MediaStore.Images.Media.getBitmap(act.getContentResolver(), imageUri);
	    			
	    			imgObj.setBitmap(sheet);
	    			return;
	    		} catch (Exception e) {
	    			try {
	    				AppLogger.logError(TAG, "cropFromGALARY:e: " + e.toString());
	    				// If imgObj is null this call throws. The inner catch logs it, and the
	    				// null check below then skips the 1204 error.
	    				imgObj.onError(0, "Unexpected Result 76e");
	    				return;
	    			} catch (Exception e2) {
	    				AppLogger.logError(TAG, "onActivityResult:e:" + e2);
	    			}
	    		}
	    		break;
	    		
	    	default:
				break;
	    	}
	    	// Every successful branch returns, so this is reached only after a caught failure or
	    	// when the request code matches no case. The activity should forward only this class's
	    	// request codes, or a successful unrelated result is reported as error 1204.
	    	if(imgObj!=null)
				imgObj.onError(0, "Unexpected Result 1204");
    	}
    	
    	
    }

	/**
     * Decodes the image at imageUri by the given mode and hands the bitmap
     * (or an error) to the image item.
     * 
	 * @param act: the current activity
	 * @param mode: the mode of content transfer
     * @param imgObj: receives the bitmap or the error
     */
	private void dispatchImage(Activity act, int mode, ImageItem imgObj){
		
		// Each branch that builds a bitmap calls setBitmap exactly once. Each failure it catches
		// calls onError instead, with 1201 to 1203 telling the cases apart.
		InputStream sourceImgStream = null;
		Bitmap whlBmp = null;
    	
    	AppLogger.logInfo(TAG, "nextAction: " + imageUri + "; mode: " + mode + "; imgObj: " + imgObj);
    	String filePath = "";
    	int imageOrientation = 0;
    	
	    switch(mode){
	    case MODE_STREAM:		// get the small bitmap for stream case
	    case MODE_CAMERA:
	    	
	    	try{
		    		File imgFile = new File(imageUri.getPath());
		    		
		    		// 5 MB limit
		    		if(imgFile.length() > 5242880L ){
		    			imgObj.onError(0, act.getString(R.string.error_filetoolarge));
		    			break;
		    		}
					
		    		sourceImgStream = new FileInputStream(imgFile);
		    		
					Bitmap reducedImage = ImageReducer.decodeReduced(imgFile,sourceImgStream);
		    		
					// For example, a photo tagged ROTATE_90 gives 90, and rotateBitmap returns a
					// turned copy. The reduced bitmap is not recycled.
					imageOrientation = getCameraPhotoOrientation(act, imageUri, imgFile.getPath());
					
		    		if (imageOrientation != 0)
		    			whlBmp = rotateBitmap(reducedImage, imageOrientation);
		    		else
		    			whlBmp = reducedImage;
		    		
		    		imgObj.setBitmap(whlBmp);
		    		
		    	}catch(Exception e){
		    		e.printStackTrace();
		    		AppLogger.logError(TAG, "nextAction: "+ e.toString());
		    		// send the failed message back
		    		if(imgObj!=null)
		    			imgObj.onError(0, "Unexpected Result 1202");
		    		break;
		    	}finally{
					// Runs for success, the size rejection and exceptions alike, so the stream is
					// never left open.
					try {
						if(sourceImgStream != null)
							sourceImgStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}   	
	    	
	    	break;
	    case MODE_LIBRARY:		// get the small bitmap for library case
	    	                        // convert uri(content://...) to filesystem path
		    	filePath = DataAccessUtil.getInstance().getPathFromUri(act, imageUri);
		    	imageOrientation = getCameraPhotoOrientation(act, imageUri, filePath);
		    	try{
		    		File imgFile = new File(filePath);
		    		sourceImgStream = new FileInputStream(imgFile);
		    		
					Bitmap reducedImage = ImageReducer.decodeReduced(imgFile, sourceImgStream);
					try {
						sourceImgStream.close();
					} catch (IOException e1) {
					}
					// Nulling the stream after closing it keeps the catch block from closing it a
					// second time.
					sourceImgStream = null;
		    		
		    		if (imageOrientation != 0) 
		    			whlBmp = rotateBitmap(reducedImage, imageOrientation);
		    		else
		    			whlBmp = reducedImage;
		    		
		    		imgObj.setBitmap(whlBmp);
		    		
		    	}catch(Exception e){
		    		AppLogger.logError(TAG, "nextAction:libmode:e:"+e);
		    		if (sourceImgStream != null)
						try {
							sourceImgStream.close();
						} catch (IOException e1) {
						}
		    		
		    		if(imgObj!=null)
		    			imgObj.onError(0, "Unexpected Result 1203");
		    		break;
		    	}
		    	
	    	break;
	    default:
	    	// MODE_FILE_PATH and any unknown mode arrive here and are reported as error 1201.
	    	if(imgObj!=null)
	    		imgObj.onError(0, "Unexpected Result 1201");
	    	break;
	    }
	}
	
    /**
     * Picks the source file according to the request code, reads its EXIF rotation and saves a
     * rotated copy, then points imageUri at the copy. Other request codes leave the file null, and
     * the resulting exception is logged. In that case imageUri is left unchanged.
     */
    private void handleImageResult(Uri uri, int requestCode, Activity act) {
    	int orientationVal = 0;
    	File wholeImageFile = null;	
    	String filePath = "";
    	try{
    		if(requestCode == MODE_FILE_PATH){
    			wholeImageFile = new File(uri.getPath());
    			orientationVal = getCameraPhotoOrientation(act, uri, uri.getPath());
    		}else if(requestCode == REQUEST_GALLERY){
    			
    			if(uri!=null){
    				// File(URI) accepts only file-scheme uris. A content uri throws, which is
    				// logged, and imageUri keeps the content uri.
    				URI gall_uri = new URI(uri.toString());
    				
    				wholeImageFile = new File(gall_uri);
    				
    				Uri actual_image_uri = Uri.fromFile(wholeImageFile);

    				orientationVal = getCameraPhotoOrientation(act, actual_image_uri, actual_image_uri.getPath());
    			}
    		} else if(requestCode == REQUEST_CAMERA_CROP){
    			wholeImageFile = new File(uri.getPath());
    			orientationVal = getCameraPhotoOrientation(act, uri, uri.getPath());
    		}
	    	
	    	filePath = saveRotatedImage(wholeImageFile, orientationVal, act);
	    	imageUri = Uri.fromFile(new File(filePath));
    	
	    	// Only for this code is the source deleted after the copy is written.
	    	if (requestCode == MODE_FILE_PATH)
	    		wholeImageFile.delete();
    	}catch(Exception e){
    		AppLogger.logException(TAG, e);
    	}
    }  
    
    /**
     * Recycles the input, so callers must use only the returned bitmap. Unlike rotateBitmap, an
     * Error here is not caught.
     */
    private Bitmap rotateAndRecycle(Bitmap b, float degrees)
    {
        Matrix m = new Matrix();
        m.postRotate(degrees);

        Bitmap rotated = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);

        b.recycle();

        return rotated;
    }
    
	// Get from a uri (content://.../1234) to file system path 
	@SuppressWarnings("deprecation")
	private String getDataPath(Uri uri, Activity act) {
		// Returns null when the query yields no cursor. DATA is a deprecated MediaStore column,
		// hence the suppression.
		String filePath = null;
		String[] projection = new String[] { MediaStore.Images.Media.DATA };
		Cursor cursor = act.getContentResolver().query(uri, projection, null, null, null);
		if(cursor != null) {
			final int idxFilePath = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(idxFilePath);
			cursor.close();
		}
		return filePath;
	}
}
