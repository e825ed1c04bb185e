/*
 * Feeds a ViewPager one GalleryPageFragment per media item and builds each page's caption from the
 * item's time text. Each page receives a reference to this adapter. resolveVideoPath turns an item
 * reference into a playable file path, either from BackgroundProcessor's path map or by decrypting
 * the stored file with the master key into the temp folder. playVideo starts VideoPlayer on a path
 * and then, through UpdateTask on the main thread, dismisses fragmentScreen's dialog. The adapter
 * also listens for page changes, logging them and passing selections to onPageIndexChanged.
 */
package com.rensario.encchat.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.VideoPlayer;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.bind.BackgroundProcessor;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.ui.screen.LoadingScreen;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class GalleryPagerAdapter extends FragmentStatePagerAdapter implements
ViewPager.OnPageChangeListener {
	/**
	 * Null is allowed: getCount then reports zero and getFormattedLabel returns an empty string.
	 */
	private ArrayList<MediaItem> items;
	private String prefix = "";
	LoadingScreen fragmentScreen;
	OnItemClickListener clickListener;
	public GalleryPagerAdapter(FragmentActivity ctx,ArrayList<MediaItem> items,String prefix) {
		super(ctx.getSupportFragmentManager());
		 
		 
		
		this.items=items;
		this.prefix=prefix;
		
	}
	
	 /**
	  * A cached path wins. Otherwise the decrypted copy goes to the temp folder, named after the
	  * reference with its first dot and everything after it replaced by forPlay.mp4: clip.mp4
	  * becomes clipforPlay.mp4, and a reference without .mp4 just gets forPlay.mp4 appended.
	  */
	 final String resolveVideoPath(Activity ctx,String bitmapReferenceID){
		 
		String outfile="";String outpath="";String infileID="EncChat Video/";
		if(BackgroundProcessor.mediaPathByRefId.containsKey(bitmapReferenceID)){
			outpath=BackgroundProcessor.mediaPathByRefId.get(bitmapReferenceID);
		}else{//new file
		 
		AesKey aesKey=new AesKey(new KeyManager(ctx).getMasterKey());
		if(bitmapReferenceID.contains(".mp4")){
			outfile=bitmapReferenceID.substring(0, bitmapReferenceID.indexOf("."))+"forPlay.mp4";
		}else{
		 outfile=bitmapReferenceID+"forPlay.mp4";
		}
		FileCipher fileCipher=new FileCipher(ctx,aesKey);
		 
		fileCipher.initParts(infileID, bitmapReferenceID, "tempEnc/", outfile);
		// If the first name fails, clip.mp4 is retried as clip.enc, and a bare ref is retried as
		// ref.mp4.
		if(!fileCipher.processFile(CryptoDirection.Decrypt)){
			// retry with the alternative stored file name
			String retryFile;
			if(bitmapReferenceID.contains(".mp4")){
				retryFile=bitmapReferenceID.replace(".mp4", ".enc");
			}else{
			 retryFile=bitmapReferenceID+".mp4";
			}
			fileCipher.initParts(infileID, retryFile, "tempEnc/", outfile);
			fileCipher.processFile(CryptoDirection.Decrypt);
		}
		OfflineManager.setLongDelay();
	 
		outpath= DataAccessUtil.tempDir()+outfile;
		}
		return outpath;
		 
	 }
	 /**
	  * The second argument goes to the player unchanged as the VIDEO_PATH extra.
	  */
	 final void playVideo(Activity act,String bitmapReferenceID){
			
			Bundle bundle = new Bundle();
			bundle.putString("VIDEO_PATH", bitmapReferenceID);
			Intent intent = new Intent(act, VideoPlayer.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			act.startActivity(intent);
			// UpdateTask dismisses fragmentScreen's dialog if one is set.
			Validator.runOnMainThread(new UpdateTask(this));

	 }
	/**
	 * The user's own items read as the You_on string plus the time; other items read as prefix
	 * plus the on string plus the time. A null list or any exception, such as a bad position,
	 * gives an empty string.
	 */
	public String getFormattedLabel(int p){
		String filename="";
	try{
		if(items!=null){
			MediaItem jzFile=items.get(p);
			AppLogger.logInfo("GalleryViewPagerAdapter","jzFile:"+jzFile);
			
				filename=jzFile.timeText;
				if(jzFile.isMine()){
							 
							filename=KryptoApplication.getInstance().getResources().getString(R.string.You_on)+jzFile.timeText;
						
						}else{
							
							
							filename=	prefix+KryptoApplication.getInstance().getResources().getString(R.string.on)+jzFile.timeText;
							
						}
				
		
		}
	}catch(Exception e){
		AppLogger.logError("GalleryViewPagerAdapter", "getFormattedTime:e:"+e);
		filename="";
	}
		return filename;
	}
	 
	public void setClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}
	public void setItems(ArrayList<MediaItem> items) {
		this.items = items;
	}
	/**
	 * Called from onPageSelected with the new position; it is empty in this class.
	 */
	public void onPageIndexChanged(int position) {
		
	}
	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	 
		 
	}
	@Override
	public int getCount() {
		return items!=null?items.size():0;
	}
	@Override
	public Fragment getItem(int position) {
		AppLogger.logInfo("GalleryViewPagerAdapter","getItem:"+position);
		MediaItem jzFile=items.get(position);
		
		// Each call builds a new fragment holding this adapter, the position, the item and the
		// click listener.
		return new GalleryPageFragment(this,position,jzFile,clickListener);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A page restored with the screen comes back without getItem, so it takes this adapter
		// and its item again here.
		GalleryPageFragment page=(GalleryPageFragment) super.instantiateItem(container, position);
		page.host=this;
		page.item=items.get(position);
		return page;
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		AppLogger.logInfo("GalleryViewPagerAdapter","onPageScrollStateChanged:"+state);
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		AppLogger.logInfo("GalleryViewPagerAdapter","onPageScrolled:"+position+":"+positionOffset+":"+positionOffsetPixels);
	}
	@Override
	public void onPageSelected(int position) {
		AppLogger.logInfo("GalleryViewPagerAdapter","onPageSelected:"+position);
		onPageIndexChanged(position);
	}

	

}
