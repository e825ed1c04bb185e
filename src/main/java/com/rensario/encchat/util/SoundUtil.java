/*
 * Plays short chat alert sounds and builds media players for the dial and ring tones. Settings
 * live in static fields shared by all instances: the notification stream's maximum volume is read
 * once, and the custom ringtone preference is loaded by the first constructor that finds it unset.
 * playAlert refreshes the volume ratio and hands the type to an AlertTask thread. That thread
 * calls playAlertNoThread, which picks a URI and plays it through RingtoneManager on the
 * notification stream. resetRingtone clears the ringtone state so the next constructor rereads the
 * preference.
 */
package com.rensario.encchat.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;

public class SoundUtil {
	public static final int TYPE_IN = 40;
	public static final int TYPE_RING = 41;
	public static final int TYPE_OUT = 42;
	public static final int TYPE_NUDGE = 43;
	
	public static String soundNotificationKey = "DO_SOUND_NOTIFICATION";
	private static boolean soundEnabled = true;
	/**
	 * -1 marks that the maximum has not been read yet.
	 */
	private static int maxVolume = -1;
	private static float volume = 2f;
	private static boolean ringtoneAvailable = true;
	private static String customRingtone = null; 
	
	private Activity activity = null;
    private	SoundUtil instance = null;
    
	/**
	 * With a null activity nothing is set up, and the static state is left as it is.
	 */
	public SoundUtil(Activity theActivity)
	{
		this.activity = theActivity;
		if(this.activity != null)
		{
			activity.setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
	        
	        if(maxVolume == -1)
	        {
	        	AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	        	maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
	        	AppLogger.logInfo("SoundUtil", "maxVolume:" + maxVolume);
	        }
	        
	        //check if have a custom ring tone
			if(customRingtone == null && ringtoneAvailable)
			{
				customRingtone = AppPreferences.initInstance(activity).getNotiUri();
				// A missing preference sets ringtoneAvailable to false, which stops later
				// constructors from reading it again until resetRingtone is called.
				if(customRingtone == null)
				{
					ringtoneAvailable = false;
				}
				else {
					ringtoneAvailable = true;
				}
			}	        
		}
	}
	
	public static MediaPlayer createDialPlayer(Context context) {
		MediaPlayer chatPlayer = MediaPlayer.create(context, R.raw.dail);
		chatPlayer.setVolume(0.2f, 0.2f);
		return chatPlayer;
	}
	
	/**
	 * Builds an android.resource URI from the package name and the raw resource id.
	 */
	public static Uri getSoundUri(Context context, int soundType) {
		int soundResource = getSoundResource(soundType);
		return Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + soundResource);
	}
	
	public static void resetRingtone() {
		customRingtone = null;
		ringtoneAvailable = true;
	}
	
	/**
	 * TYPE_RING shares the incoming sound; an unknown type, say 44, matches no case and yields 0.
	 */
	public static int getSoundResource(int soundType) {
		int soundResource = 0;
		switch (soundType) {
		case TYPE_IN: {
			soundResource = R.raw.in;
			break;
		}
		case TYPE_RING: {
			soundResource = R.raw.in;
			break;
		}
		case TYPE_NUDGE: {
			soundResource = R.raw.nudge;
			break;
		}
		case TYPE_OUT: {
			soundResource = R.raw.out;
			break;
		}
		}
		return soundResource;
	}

	public static MediaPlayer createRingPlayer(Context context) {
		MediaPlayer chatPlayer = MediaPlayer.create(context, R.raw.ring);
		chatPlayer.setVolume(0.2f, 0.2f);
		return chatPlayer;
	}

	public static String getRingtoneUri() {
		return customRingtone;
	}
	
	 final void playAlertNoThread(int theSoundType)
	  {
	    AppLogger.logInfo("SoundUtil", "playAlert_noThread:" + theSoundType);
	    
	    if(soundEnabled)
	    {
	    	AppLogger.logInfo("SoundUtil", "notiRingTone:" + customRingtone);
	    	   
	        Uri uri = null;
	        // Only incoming-message alerts use the custom ringtone; other types, and TYPE_IN with
	        // no custom ringtone, use the bundled raw sound.
	        if ((theSoundType == TYPE_IN) && (customRingtone != null)) {
				uri = Uri.parse(customRingtone);
			}

	    	if(uri == null)
	    	{
	    		uri = getSoundUri(activity, theSoundType);
	    	}

	    	// Playback failures are logged and swallowed, so the alert thread ends quietly.
	    	try {
		        Ringtone chatTone = RingtoneManager.getRingtone(activity.getApplicationContext(), uri);
		        chatTone.setStreamType(AudioManager.STREAM_NOTIFICATION);
		        chatTone.play();
		    }
		    catch (Exception e) {
		      AppLogger.logError("SoundUtil", "playAlert_noThread:e:" + e);
		    }
	    }
	  }



	public void playAlert(int theSoundType) {
		AppLogger.logInfo("SoundUtil", "playAlert:" + theSoundType);
		// A type of 0 means no alert, so no thread is started.
		if(theSoundType != 0) {
			updateVolume();
			new Thread(new AlertTask(this, theSoundType)).start();
		}
	}
	
	public void updateVolume() {
		AudioManager manager = null;
		try {
		manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int currentVolume = manager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	    // The ratio of the current level to the maximum, e.g. 5 of 7 gives about 0.71.
	    volume = (float)currentVolume / (float)maxVolume;
	    AppLogger.logInfo("SoundUtil", "updateTheVolume:maxVolume:" + maxVolume);
	    AppLogger.logInfo("SoundUtil", "updateTheVolume:volume:" + volume);
	    }
		catch(Exception sh)
		{
			AppLogger.logError("SoundUtil", "audio:updateTheVolume:e:" + sh);
		}
	}
}
