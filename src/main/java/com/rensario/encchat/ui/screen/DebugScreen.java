/*
 * Offers developer actions bound to the screen's buttons. They start IabActivity, run
 * DebugScreenRunnable in the background, lock and re-upload keys, start NotesFragment, inject
 * typed text as an incoming SMS, and launch an external update activity. Results from the update
 * activity come back to onActivityResult, which only logs the returned extras. Each handler takes
 * a View so it can be bound as a click handler from the layout.
 */
package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ContactProcessor;
import com.rensario.encchat.codec.UnifiedMessageReceiver;
import com.rensario.encchat.sms.scenc.notepad.NotesFragment;
import com.rensario.encchat.smslogic.SmsHelper;
import com.rensario.pro.payment.IabActivity;

import java.io.File;

import org.jivesoftware.smack.packet.Message;

public class DebugScreen extends Activity {
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		AppLogger.logInfo("DebugScreen", "onActivtyResult:"+resultCode+":"+data);
		// Any failure, such as a null result intent or missing extras, is caught and logged
		// instead of crashing the screen.
		try{
			AppLogger.logInfo("DebugScreen", "onActivtyResult222:"+resultCode+":"+data.getExtras().keySet());
			
			Bundle b = data.getExtras();
			String m = b.getString("message");
			String e = b.getString("encryptedKey");
			AppLogger.logInfo("DebugScreen", "onActivtyResult333:"+resultCode+":"+b.keySet());
			// the key itself is never written to the log
			AppLogger.logInfo("DebugScreen", "onActivtyResult444:"+m+":"+(e != null ? "<redacted>" : null));
			
			
		}catch(Exception e){
			AppLogger.logError("DebugScreen", "onActivityResult:e:"+e);
		}
	}
	@Override
	
	 protected void onCreate(Bundle b){
		
		 super.onCreate(b);
		 setContentView(R.layout.activity_debugscreen);
	
	 }
	
	@Override
	protected void onPause() {
        super.onPause();
        OfflineManager.getInstance(this).onActivityEnd();;
    }
    @Override
    protected void onResume() {
        super.onResume();
        OfflineManager.getInstance(this).onActivityStart();
    }
    
    public void uif_onIapPurchase(View view) {
		  Intent inAppIntent = new Intent(this, IabActivity.class);
		  startActivity(inAppIntent);
	}
	public void uif_onRefreshPubKey(View view) {
	        // A new thread is started for each tap, so the work in DebugScreenRunnable stays off
	        // the main thread.
	        Thread thread =new Thread(new DebugScreenRunnable(this));
	     thread.start();
	}
	public void uif_onRenewKeys(View view) {
        // Keys are locked first, then a fresh KeyManager loads them and starts the upload with the
        // loaded set.
        KeyManager.lockKeys(this);
        KeyManager km = new KeyManager(this);
        km.startKeyUpload(km.loadKeys());
    }
    public void uif_secureNotes(View view){
	      Intent intent=new Intent(this, NotesFragment.class);
	      // With NEW_TASK and CLEAR_TOP, an existing NotesFragment in the task is brought forward
	      // and the activities above it are cleared, instead of a second copy being stacked.
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	      startActivity(intent);
	  }
	public void uif_simulateIncomingSMS(View view){
	        String msg = ((EditText)findViewById(R.id.editText1)).getText().toString();

	        
	        
	        // The sender is a fixed test number formatted by ContactProcessor with
	        // AppConfig.HOLDER_VALUE_E appended, and the typed text becomes the body of the
	        // converted XMPP message.
	        String number = ContactProcessor.resolveFormattedNumber(this, "+60100000001") + AppConfig.HOLDER_VALUE_E ;
	        Message aMessage = SmsHelper.convertSmsToXmpp(this, msg.toString(), number);
	        
	    // A receiver is created just for this message, dispatches it, and is unregistered right
	    // after.
	    UnifiedMessageReceiver dummyReceiver = new UnifiedMessageReceiver(this, null);        
	    dummyReceiver.dispatchMessage(aMessage, false, true);
	    dummyReceiver.unregister();
	        
	    }
	    public void uif_upgrade(View v) {
	        AppLogger.logInfo("DebugScreen", "uif_upgrade");
	        try{

	            // The update activity is found by its action string alone. If none is installed,
	            // startActivityForResult throws and the catch block logs the error.
	            Intent i = new Intent("com.sms.scenc.update.VersionUpdateExternalActivity.performUpdate");
	            Bundle b = new Bundle();
	            b.putString("password", "abcdefghijkl");
	            
	            // Backup files left by an earlier run are deleted first. Only the upgradeDb path
	            // under external storage's DataAccessUtil.ROOT_DIR is then passed as
	            // exportDirectory_path.
	            File backupDatabaseFile_sp = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "/upgradeDb_sp");
	            if (backupDatabaseFile_sp.exists()){
	                boolean del = backupDatabaseFile_sp.delete();
	                AppLogger.logInfo("DebugScreen", "uif_upgrade:"+del);
	            }
	            File backupDatabaseFile = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "/upgradeDb");
	            if (backupDatabaseFile.exists()){
	                backupDatabaseFile.delete();
	            }
	            b.putString("exportDirectory_path", backupDatabaseFile.getAbsolutePath().toString());
	            
	            i.putExtras(b);
	            // Request code 999 has no handling of its own; its result reaches
	            // onActivityResult, which logs it.
	            startActivityForResult(i, 999);
	        }
	        catch(Exception e){
	            AppLogger.logError("DebugScreen", "uif_upgrade:e:"+e);
	        }
	    }
	    /**
	     * Does the same as uif_upgrade, with an extra resetString entry in the bundle, and logs
	     * under the same uif_upgrade tag.
	     */
	    public void uif_upgrade_disable (View v) {
	        AppLogger.logInfo("DebugScreen", "uif_upgrade");
	        try{
	            Intent i = new Intent("com.sms.scenc.update.VersionUpdateExternalActivity.performUpdate");
	            Bundle b = new Bundle();
	            b.putString("password", "abcdefghijkl");
	            b.putString("resetString", "UNBOLOCK");
	            
	            File backupDatabaseFile_sp = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "/upgradeDb_sp");
	            if (backupDatabaseFile_sp.exists()){
	                boolean del = backupDatabaseFile_sp.delete();
	                AppLogger.logInfo("DebugScreen", "uif_upgrade:"+del);
	            }
	            File backupDatabaseFile = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "/upgradeDb");
	            if (backupDatabaseFile.exists()){
	                backupDatabaseFile.delete();
	            }
	            b.putString("exportDirectory_path", backupDatabaseFile.getAbsolutePath().toString());
	            i.putExtras(b);
	            startActivityForResult(i, 999);
	        }
	        catch(Exception e){
	            AppLogger.logError("DebugScreen", "uif_upgrade:e:"+e);
	        }
	    }
	
}
