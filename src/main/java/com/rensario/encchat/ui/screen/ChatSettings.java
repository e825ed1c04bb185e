/*
 * Registers click handlers for the font-size, wallpaper and read-status rows, and runs a wallpaper
 * flow of pick, crop and store. A picked image's Uri is kept in imageUri and handed to a crop
 * activity. The crop result is written by storeImage to a private file, which loadWallpaperBitmap
 * later decodes and scales. imageUri is shared between those steps and survives recreation through
 * onSaveInstanceState and onCreate. The screen size is measured in onCreate and sets the crop
 * output, so onCreate must run before doCrop.
 */
package com.rensario.encchat.ui.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DisplayUtils;
import com.rensario.encchat.util.SelectorAdapter;
import com.rensario.encchat.util.SelectorItem;
import com.rensario.encchat.app.AppFeatures;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppSettings;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatSettings extends Activity {
	/**
	 * Request codes that onActivityResult checks; a result under any other code is ignored.
	 */
	static final int REQUEST_CROP = 2;
	static final int REQUEST_PICK = 3;
	/**
	 * Name of the cache file the crop app writes into. doCrop shares it through the FileProvider,
	 * and onActivityResult reads it and then deletes it.
	 */
	private static final String CROP_FILE = "wallpaper_crop";
	 AppPreferences preferences;
	private TextView fontSizeView;
	private TextView wallpaperView;
	private TextView readStatusView;
	ImageView readStatusCheck;
	private View lineView;
	 /**
	  * Image chosen by the picker. A pick result sets it, doCrop and the crop-result cleanup read
	  * it, and it is kept across recreation under the key "imageUri".
	  */
	 Uri imageUri;
	 /**
	  * Created empty in onCreate and filled at most once by loadPickOptions, so it must not be
	  * used before onCreate.
	  */
	 List<PickOption> pickOptions;
	/**
	 * Screen size in pixels, set in onCreate. doCrop halves it for the crop output and uses it
	 * whole as the crop aspect ratio.
	 */
	private int screenWidth = 0;
    private int screenHeight = 0;
    private FrameLayout readSettingLayout;
    private LinearLayout topSettingLayout;
	 /**
	  * Fills pickOptions only while it is empty, so repeated calls never add duplicates. The first
	  * entry is a built-in Default choice with empty package and class names. It is followed by
	  * one entry per activity that answers an image pick intent, in the order the package manager
	  * returns them.
	  */
	 void loadPickOptions() {
        if (pickOptions.isEmpty()) {
            Intent pickIntent = new Intent();
            // only images can be picked
            pickIntent.setType("image/*");
            // allows to select data and return it
            pickIntent.setAction(Intent.ACTION_PICK);
            List<?> list = getPackageManager().queryIntentActivities(pickIntent,
                                                            0);
            pickOptions.add(new PickOption(this, getResources().getDrawable(R.drawable.chat_ic_default), "Default", "", ""));
            for (Object obj : list) {
                ResolveInfo info = (ResolveInfo) obj;
                Drawable icon = info.loadIcon(getPackageManager());
                String label = (String) info.loadLabel(getPackageManager());
                String packageName = info.activityInfo.packageName;
                String className = info.activityInfo.name;
                pickOptions.add(new PickOption(this, icon, label, packageName, className));
            }
        } // else do nothing
    }
	/**
	 * Writes the bitmap as a PNG to the file "wallpaper" in app-private storage, replacing any
	 * earlier one; PNG is lossless, so the quality value 90 has no effect. The wallpaper flag is
	 * set to false only if no exception came first. That flag is what makes loadWallpaperBitmap
	 * read this file, and after an I/O error it is left as it was.
	 */
	private void storeImage(Context context, Bitmap finalBitmap) {
	    
	    File file = new File(context.getFilesDir(),"wallpaper");
	    AppLogger.logInfo("WallpaperSelectionActivity","storeImage:pictureFile:"+file);
	    FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
	       
		    finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
	        fos.close();
	        SettingsPreference sp=new SettingsPreference(ChatSettings.this);
	        sp.setWallpaper(false);	        
			
		}catch(FileNotFoundException e){
			
	        	AppLogger.logError("WallpaperSelectionActivity","storeImage1:e:"+e);
	        }
	        catch (IOException e) {
	        	AppLogger.logError("WallpaperSelectionActivity","storeImage2:e:"+e);
	}

	        
	    }
	  
	 /**
	  * Returns the stored wallpaper scaled to AppSettings.errorCount by AppSettings.pendingCount
	  * pixels, or null when the wallpaper flag is true. A missing or undecodable file makes
	  * decodeFile return null, and then createScaledBitmap throws. That exception is caught and
	  * logged, and null is returned.
	  */
	 Bitmap loadWallpaperBitmap(Context context) {
		    Bitmap myBitmap =null;
		    SettingsPreference sp=new SettingsPreference(context);
		    if(!sp.isWallpaper()){
		    try {
		     File pictureFile = new File(context.getFilesDir(),"wallpaper");
		     if(pictureFile!=null){
		        Bitmap bMap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
		        Bitmap ap = Bitmap.createScaledBitmap(bMap, AppSettings.errorCount, AppSettings.pendingCount, true);
		     AppLogger.logInfo("WallpaperSelectionActivity","pictureFile:ap:"+ap.getWidth()+":"+ap.getHeight());     
		     myBitmap =ap;
		     }
		    } catch (Exception e) {
		    	AppLogger.logError("WallpaperSelectionActivity","getWallPaper:e:"+e);
		    }   
		    }
		    return myBitmap;
		   }
	 /**
	  * Shows pickOptions as a single-choice list with nothing preselected (-1). A tap goes to
	  * PickerItemListener, and Cancel just closes the dialog. The list holds whatever
	  * loadPickOptions added, so it is empty if that has not run.
	  */
	 void showPickOptionDialog() {
	        AlertDialog.Builder builder =new AlertDialog.Builder(this);
	        
	        PickOptionAdapter optionAdapter = new PickOptionAdapter(this,this,pickOptions);
	        builder.setTitle(KryptoApplication.getInstance().getResources().getString(R.string.Wallpaper))
	            .setSingleChoiceItems(optionAdapter,-1,new PickerItemListener(this))
	            .setNegativeButton(KryptoApplication.getInstance( ).getResources().getString(R.string.titledialog_btnCancel),null)
	            .show();
	    }
	
	 /**
	  * Asks a crop activity to crop imageUri and write the result to the crop file in the app's
	  * cache, which it is handed through the app's FileProvider. The output is half the screen size
	  * in each direction, e.g. a 1080x1920 screen gives 540x960, too big a bitmap to come back
	  * inline. With no crop app a toast is shown and nothing is stored. With exactly one, it is
	  * launched directly. With several, the user chooses one in a dialog.
	  */
	 private void doCrop() {
	        
	        OfflineManager.setLongDelay();
	        AppLogger.logInfo("WallpaperSelectionActivity","doCrop:"+screenWidth+":"+screenHeight);
	        List<ResolveInfo> cropApps = null;
	        final ArrayList<SelectorItem> items = new ArrayList<SelectorItem>();

	        Intent cropIntent = new Intent("com.android.camera.action.CROP");
	        cropIntent.setType("image/*");

	        cropApps = getPackageManager().queryIntentActivities(cropIntent, 0);
	        int size = cropApps.size();
	        if (size == 0) {
	            Toast.makeText(this,getResources().getString(R.string.ok_cannot_find_image_crop_app), 
	                Toast.LENGTH_SHORT).show();
	        } else {
	        	
	        	cropIntent.setData(imageUri);
	            cropIntent.putExtra("outputX", screenWidth/2);
	            cropIntent.putExtra("outputY", screenHeight/2);
	            // The aspect extras take the raw screen size, so a 1080x1920 screen asks for a
	            // 9:16 crop box that matches the 540x960 output.
	            cropIntent.putExtra("aspectX", screenWidth);
	            cropIntent.putExtra("aspectY", screenHeight);
	            cropIntent.putExtra("scale", true);
	            // The cropped bitmap is written to the crop file, which onActivityResult reads; a
	            // crop app that still returns it in the result extras has it read under "data".
	            cropIntent.putExtra("return-data",false);
	            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(getCacheDir(), CROP_FILE));
	            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
	            // Every candidate gets write access because, when there are several, the app the
	            // user will pick is not yet known.
	            for (ResolveInfo res : cropApps) {
	                grantUriPermission(res.activityInfo.packageName, output, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	            }

	            if (size == 1) {
	                Intent intent = new Intent(cropIntent);
	                ResolveInfo res = cropApps.get(0);
	                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
	                AppLogger.logInfo("WallpaperSelectionActivity","doCrop111111");
	                startActivityForResult(intent, REQUEST_CROP);
	            } else {
	                for (ResolveInfo res : cropApps) {
	                    final SelectorItem item = new SelectorItem();
	                    item.label = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
	                    item.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
	                    // Each item gets its own copy of cropIntent aimed at one app, so launching
	                    // an item starts exactly that app with the shared extras.
	                    item.intent = new Intent(cropIntent);
	                    item.intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
	                    items.add(item);
	                }

	                SelectorAdapter adapter = new SelectorAdapter(getApplicationContext(),
	                                                              items);

	                StatusDialogBuilder imageCropDialogBuilder = new StatusDialogBuilder(this);
	                imageCropDialogBuilder.setTitle(KryptoApplication.getInstance().getResources().getString(R.string.Choose_Crop_App));
	                imageCropDialogBuilder.setAdapter(adapter, new ItemLaunchListener(this, items));
	                imageCropDialogBuilder.setOnCancelListener(new CancelDeleteListener(this));

	                imageCropDialogBuilder.show();
	            }

	        }
	    }
	 
	/**
	 * Runs BitmapLoadRunnable, built with this activity and ctx, on a new thread on every call, so
	 * the caller is never blocked.
	 */
	public void loadWallpaperAsync(Context ctx) {
		  Thread thread =new Thread(new BitmapLoadRunnable(this, ctx));
		  thread.start();
		  
		 }

    /**
     * Has no body, so any bitmap passed here is dropped.
     */
    public void onWallpaperLoaded(Bitmap bitmap) {
    	
    }

	@Override
	public void finish(){
        // The transition is set after super.finish so that it applies to this screen's exit.
        super.finish();
        overridePendingTransition(R.anim.slide_r2l_in, R.anim.slide_r2l_o);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // a cancelled pick or crop returns no data
	        if (data == null) {
	            return;
	        }
	        
	        switch (requestCode) {
	        default:
	         
	            break;
	        // Stores the returned bitmap if there is one, and the crop file the crop app wrote if
	        // there is one, then removes the file at imageUri's path when it lies in app-private
	        // storage, whether or not a bitmap came back.
	        case REQUEST_CROP:
	            Bundle extras = data.getExtras();
	        
	            if (extras != null) {
	                Bitmap photo = extras.getParcelable("data");
	                AppLogger.logInfo("WallpaperSelectionActivity","onActivityResult:photo:"+photo);
	                if( photo != null ){
	  	            storeImage(this,photo);
	                }

	            }
	            // If both the extras and the crop file hold a bitmap, both are stored, and the
	            // file's bitmap, written second, is the one kept. The file is deleted even when it
	            // cannot be decoded, so a stale crop never carries over.
	            File cropped = new File(getCacheDir(), CROP_FILE);
	            if (cropped.exists()) {
	                Bitmap written = BitmapFactory.decodeFile(cropped.getPath());
	                if (written != null) {
	                    storeImage(this, written);
	                }
	                cropped.delete();
	            }
	            
	            // delete the temporary file, only if it lies in app-private storage
	            String path = imageUri.getPath();
	            File temp  = new File(path);
	            // The trailing separator stops a sibling folder whose name merely begins the same
	            // way from matching. Paths outside the app data folder, such as a gallery image,
	            // are left alone.
	            if (temp.exists() && path.startsWith(getFilesDir().getParent() + File.separator)) {
	                temp.delete();
	            }

	            break;
	        case REQUEST_PICK:
	            // The Uri is stored before cropping because doCrop reads it from the field.
	            imageUri = data.getData();
	            doCrop();
	            break;
	        }

	    }
	@SuppressLint("NewApi")
	@Override
	 protected void onCreate(Bundle b){
		
		 super.onCreate(b);
		 // Restored first, so a crop result that arrives after the activity was recreated still
		 // finds the picked image.
		 if (b != null) {
			 imageUri = b.getParcelable("imageUri");
		 }
		 AppUtils.enableSecureWindow(this);
		 setContentView(R.layout.activity_chat_settings);
		 
		 preferences=AppPreferences.initInstance(this);
		 Display display = getWindowManager().getDefaultDisplay();
		 // API 13 and above read the size into a Point; older versions use the deprecated getters.
		 if( android.os.Build.VERSION.SDK_INT >= 13){
		     Point size = new Point();
		     display.getSize(size);
		     screenWidth = size.x;
		     screenHeight = size.y;
		 } else {
		     screenWidth = display.getWidth();
		     screenHeight = display.getHeight();
		 }
		 findViewById(R.id.btnback).setOnClickListener(new SettingsCloseListener(this));
		 readStatusView=(TextView)findViewById(R.id.readstatus);
		 
		 readStatusCheck=(ImageView)findViewById(R.id.readStatusCheck);

		 fontSizeView=(TextView)findViewById(R.id.fontsize);
		 wallpaperView=(TextView)findViewById(R.id.wallpaper);
		 readSettingLayout = (FrameLayout) findViewById(R.id.readsetting);
		 lineView = findViewById(R.id.line2);
		 topSettingLayout = (LinearLayout) findViewById(R.id.topsetting);
		 // When the read setting is off, its row and divider are hidden and the remaining rows are
		 // restyled to stand alone. The wallpaper row gets 10 dp left padding, and the top block
		 // becomes 90 dp tall with 10 dp top, left and right margins.
		 if (!AppFeatures.isReadSettingEnabled())
		 {
			 readSettingLayout.setVisibility(View.GONE);
			 
			 wallpaperView.setBackgroundResource(R.drawable.bottom_box_blue);
			 wallpaperView.setPadding(DisplayUtils.dpToPx(ChatSettings.this, 10), 0, 0, 0);
			 lineView.setVisibility(View.GONE);
			 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this, 90));
			 lp.topMargin= DisplayUtils.dpToPx(this, 10);
			 lp.leftMargin= DisplayUtils.dpToPx(this, 10);
			 lp.rightMargin= DisplayUtils.dpToPx(this, 10);
				 topSettingLayout.setLayoutParams(lp);
		 }
		 // The check mark shows only when a read status is stored and differs from "0"; a null or
		 // "0" value keeps it hidden.
		 readStatusCheck.setVisibility(View.GONE);
		 if(preferences.getReadStatus()!=null){
			 if(preferences.getReadStatus().equals("0")){
				 readStatusCheck.setVisibility(View.GONE);
			 }else{
				readStatusCheck.setVisibility(View.VISIBLE); 
			 }
		 }else{
			 readStatusCheck.setVisibility(View.GONE);
		 }
		 
		 readStatusView.setOnClickListener(new ReadToggleListener(this));
		 
		 pickOptions = new ArrayList<PickOption>();
		 wallpaperView.setOnClickListener(new SettingsResetListener(this));
		 
		 fontSizeView.setOnClickListener(new SizeChooserListener(this));
		 
	 
	 }
	 @Override
	 protected void onPause() {
	        super.onPause();
	        // onPause and onResume report this screen's end and start to OfflineManager as a pair.
	        OfflineManager.getInstance(this).onActivityEnd();;
	    }
	    @Override
	    protected void onResume() {
	        super.onResume();
	        OfflineManager.getInstance(this).onActivityStart();
	    }
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // Saved under the same key that onCreate reads back.
	        outState.putParcelable("imageUri", imageUri);
	    }
}
