/*
 * Builds a warning dialog for a list of message ids and carries out their deletion. OK starts
 * DeleteEmailTask, which runs deleteEmails off the main thread and then the callback. A message
 * that is neither a draft nor in the recycle bin is moved to the recycle bin; drafts are removed,
 * and recycle-bin messages are updated, with their local attachments cleaned up.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Context;
import android.os.Environment;

import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.MessageHeader;

import java.io.File;
import java.util.ArrayList;

public class EmailDeleteDialog extends StatusDialogBuilder {
	
	/**
	 * Static, so every instance shares it; DeleteEmailTask sets it to 1, and nothing here resets
	 * it.
	 */
	public static int deleteCompleted = 0;
	
	ArrayList<String> emailIds;
	String ownerEmail;
	DatabaseHelper mailDatabase;
	Context context;
	
	AbstractAction callback = new EmptyDialogCallback(this);
	
	public EmailDeleteDialog(Context context, String ownerEmail, ArrayList<String> messageIds){
		super(StatusDialogBuilder.TYPE_WARNING, context);
		
		this.context = context;
		this.ownerEmail = ownerEmail;
		this.emailIds = messageIds;
		mailDatabase = DatabaseHelper.getInstance(context);
		buildDialog();
	}
	
	/**
	 * The folder state 'Recycle Bin' (in any case) selects the permanent-delete texts, and a count
	 * above 1 selects the plural; for example, 3 ids in another folder give email_delete_warn_s.
	 */
	private int getDeleteWarningRes(String current, int count){
		if(current.equalsIgnoreCase("Recycle Bin")){
			
			if(count > 1) return R.string.email_delete_permanently_warn_s;
			
			return R.string.email_delete_permanently_warn;
		}
		
		if(count > 1) return R.string.email_delete_warn_s;
		
		return R.string.email_delete_warn;
	}
	
	/**
	 * Files on disk are removed only when getAnswered is true; the attachment rows in the database
	 * are deleted in every case.
	 */
	private void deleteLocal(MessageHeader messageModel, int messageId){
			
		// Delete local attachments
		if(messageModel.getAnswered()){
			File file = new File(Environment.getExternalStorageDirectory()+ DataAccessUtil.ROOT_DIR+"EncChat Images/" + messageModel.getFolder());
			if(file.exists()){
				deleteRecursively(file);
			}
		}
		
		mailDatabase.deleteAttachments(messageId);
	}
	
	/**
	 * Children are deleted first because a directory must be empty for delete to succeed; the
	 * first child that fails ends the walk and returns false, leaving the rest in place.
	 */
	public static boolean deleteRecursively(File baseFile) {
		boolean deleted = false;
		if (baseFile.isDirectory()) {
			String folderContents[] = baseFile.list();
			for (int i=0;i<folderContents.length;i++) {
				boolean childDeleted = deleteRecursively(new File(baseFile, folderContents[i]));
				if(!childDeleted) return deleted;
			}
		}
		deleted = baseFile.delete();
		return deleted;

	}
	
	private void buildDialog(){
		AccountPrefs accountPrefs = AccountPrefs.getInstance(context);
		
		setMessage(context.getResources().getString(
				getDeleteWarningRes(accountPrefs.getFolderState(), emailIds.size())));
		setPositiveButton(R.string.ok, new DeleteConfirmListener(this));
		setNegativeButton(R.string.cancel, new DismissClickListener(this));
		
	}
	
	public void setCallback(AbstractAction callback){
		this.callback = callback;
	}
	
	/**
	 * Integer.valueOf throws on a non-numeric id, which ends the loop; DeleteEmailTask catches
	 * that. Each processed id is added to PENDING_READ_IDS when that list exists.
	 */
	protected void deleteEmails(){
		for(String messageId : emailIds){
			
			int id = Integer.valueOf(messageId);
			MessageHeader messageModel = mailDatabase.getMessage(id);
			
			if(messageModel.getReplyTo().equalsIgnoreCase("Drafts")){
				mailDatabase.deleteMessage(id);
				deleteLocal(messageModel, id);
			} else if (messageModel.getReplyTo().equalsIgnoreCase("Recycle Bin")){
				
				messageModel.setEncrypted(true);
				mailDatabase.updateMessage(id, messageModel);
				deleteLocal(messageModel, id);
			} else {
				messageModel.setReplyTo("Recycle Bin");
				mailDatabase.updateMessage(id, messageModel);
				
			}
			
			if(ReceiveEmailFragment.PENDING_READ_IDS != null){
				ReceiveEmailFragment.PENDING_READ_IDS.add(messageId);
			}
		}		

	}
	
	

}
