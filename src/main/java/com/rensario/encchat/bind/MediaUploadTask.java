/*
 * Tracks one media upload for a BackgroundProcessor: progress reports status 30, success updates
 * the database and reports 11, and failure records the error and reports 20. In these reports
 * msgId and refId take the third and fourth argument positions and tempPath the ninth.
 */
package com.rensario.encchat.bind;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.MediaUploader;
import com.rensario.encchat.chat.ImageProcessor;
import com.rensario.encchat.chat.MessageSender;

class MediaUploadTask extends MediaUploader{


final    BackgroundProcessor owner ;

final   String jid ;
final       String fileName ;
final       boolean isEncrypted ;
final       String keyHex ;
final       String refId ;
final      String tempPath ;
final      long timestamp ;

final       String msgId ;

final       boolean isNewMsg ;

    MediaUploadTask(final BackgroundProcessor owner,Context context, final String uploadKey, final String path, final String contentType, final boolean encryptUpload,final  String jid,final String fileName,final boolean isEncrypted,String keyHex,final String refId,final String tempPath,final long timestamp,final String msgid,boolean isNewMsg) {

        super(context, uploadKey, path, contentType, encryptUpload);

        this.owner=owner ;
        this.jid=jid ;

        this.fileName=fileName ;
        this.isEncrypted=isEncrypted ;
        this.keyHex=keyHex ;
        this.refId=refId ;

        this.tempPath=tempPath ;
        this.timestamp=timestamp ;
        this.msgId=msgid ;
        this.isNewMsg=isNewMsg ;

    }



    @Override
public void onProgress( int chunkCount,int mediaCount) {


        owner.setMediaCount( mediaCount) ;
        owner.setChunkCount( chunkCount);

        owner.reportStatus(null, jid, msgId, refId,fileName,keyHex, 30, isNewMsg, tempPath,isEncrypted,null,null);

    }

    @Override
public void onSuccess( String result) {
        AppLogger.logInfo("Bind_background_Processor", "processCompleteSuccess:"+result);





        // updateDbAfterUpload gets the upload result and the owner's mode and returns the final
        // path, which is used both in the report and in the queued send.
        final String actualPath = ImageProcessor.updateDbAfterUpload(jid, owner.context, result, fileName, owner.mode, isEncrypted, keyHex, refId, tempPath, timestamp);





        owner.reportStatus(null, jid, msgId, refId,fileName, keyHex, 11, isNewMsg,tempPath,isEncrypted,actualPath,null);

        // Only modes 401 and 403 go on to queue the image message; other modes end after the
        // database update and report.
        if(owner.mode == 401 || owner.mode == 403)
            MessageSender.sendImageQueued(owner.context, jid, fileName,actualPath, msgId,tempPath,isEncrypted);




    }



    @Override
public void onFailure(String errorMsg) {

        AppLogger.logInfo("Bind_background_Processor", "processCompleteError:"+errorMsg);






        MessageSender.findImageError(owner.context, jid, fileName, tempPath);


        // The failure report's first argument is the message id found for msgId, where progress
        // and success pass null.
        final String timestampKey = DbFacade.getMessageIdByFileId(owner.context,jid,msgId);



        owner.reportStatus(timestampKey, jid, msgId,refId,fileName, keyHex, 20, isNewMsg,tempPath,isEncrypted,null,errorMsg);

    }
}
