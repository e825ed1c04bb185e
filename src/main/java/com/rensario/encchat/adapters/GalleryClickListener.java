/*
 * Handles taps on a gallery page's image view. For audio pages it finds the message that owns the
 * file and decrypts the audio into the temp directory when the message type has exactly three
 * characters. It then opens AudioRecord with the resulting path. For video pages it resets the
 * shared player, forwards the tap to the pager adapter's listener if one is set, and starts the
 * fragment's video loading. A null view or any other type does nothing.
 */
package com.rensario.encchat.adapters;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.AppMediaPlayer;
import com.rensario.encchat.app.AudioRecord;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.OfflineManager;

import java.util.Map;

class GalleryClickListener implements View.OnClickListener {
    final GalleryLoadTask loadTask;

    GalleryClickListener(GalleryLoadTask t) {
        this.loadTask = t;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {

            // audio
            if (loadTask.fragment.type.equalsIgnoreCase(Integer.toString(41))) {

                Intent intent = new Intent();
                Bundle bundle = new Bundle();

                // The file id is mapped to its message id, whose details supply MSG_TYPE.
                String key = DbFacade.getMessageIdByFileId(loadTask.fragment.activity, loadTask.fragment.item.jid, loadTask.fragment.item.key);
                Map messageItem = DbFacade.getMessageDetails(loadTask.fragment.activity, key);
                String msgType = (String) messageItem.get("MSG_TYPE");

                // Default path to the stored file under the audio folder, used unchanged when no
                // decryption runs.
                String filePath = Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Audio/" + loadTask.fragment.filePath;
                // Only a three-character MSG_TYPE decrypts; a null type or one of any other length
                // plays the stored file directly.
                if (msgType != null && msgType.length() == 3) {
                    byte[] aesKey = new KeyManager(loadTask.fragment.activity).getMasterKey();

                    AesKey fileKey = new AesKey(aesKey);

                    FileCipher fc = new FileCipher(loadTask.fragment.activity, fileKey);
                    fc.initParts("EncChat Audio/", loadTask.fragment.filePath, "tempEnc/", loadTask.fragment.filePath);
                    // A failed decryption is retried once with freshly initialised parts. The
                    // second result is not checked, and the temp path is used either way.
                    if (!fc.processFile(CryptoDirection.Decrypt)) {
                        fc.initParts("EncChat Audio/", loadTask.fragment.filePath, "tempEnc/", loadTask.fragment.filePath);
                        fc.processFile(CryptoDirection.Decrypt);
                    }
                    // Points the player at the decrypted copy in the temp directory.
                    filePath = DataAccessUtil.tempDir() + loadTask.fragment.filePath;
                }

                intent.setClass(loadTask.fragment.activity, AudioRecord.class);
                bundle.putString("AUDIO_PATH", filePath);
                // CLEAR_TOP closes anything above an AudioRecord instance already in the task
                // instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                loadTask.fragment.activity.startActivity(intent);

                OfflineManager.setLongDelay();

            // video
            } else if (loadTask.fragment.type.equalsIgnoreCase(Integer.toString(31))) {
                AppMediaPlayer.getInstance().reset();
                if (((GalleryPagerAdapter)loadTask.fragment.host).clickListener != null) {
                    ((GalleryPagerAdapter)loadTask.fragment.host).clickListener.onClick(view);
                }
                // startLoading shows a loading dialog and then resolves and plays the video on its
                // own thread.
                loadTask.fragment.startLoading();
            }
        }
    }




}
