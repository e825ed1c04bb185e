/*
 * Decrypts a stored video into a temporary folder and opens it in VideoPlayer. onPreExecute shows
 * a loading dialog. doInBackground decrypts with a FileCipher keyed by the KeyManager master key
 * and records success in decrypted. onPostExecute dismisses the dialog and, only on success,
 * starts the player with the decrypted file's path.
 */
package com.rensario.encchat.conversation;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.VideoPlayer;
import com.rensario.encchat.ui.screen.LoadingScreen;

class VideoDecryptTask extends AsyncTask<Void, Void, Void> {
    final ConversationActivity_v3 activity;
    LoadingScreen progressDialog;
    private String fileName;
    /**
     * Written in the background and read in onPostExecute; AsyncTask makes the background write
     * visible there.
     */
    private boolean decrypted;

    public VideoDecryptTask(ConversationActivity_v3 activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    protected Void decryptVideo(Void... unused) {
        KeyManager keyManager = new KeyManager(this.activity.context);
        AesKey encryptioner = new AesKey(keyManager.getMasterKey());
        FileCipher crypto = new FileCipher(this.activity.context, encryptioner);

        // The source is fileName under "EncChat Video/" and the target is the same name under
        // "tempEnc/".
        crypto.initParts("EncChat Video/", this.fileName, "tempEnc/", this.fileName);
        this.decrypted = crypto.processFile(CryptoDirection.Decrypt);
        if (!this.decrypted) {
            // On failure the name is retried with ".enc" in place of ".mp4", e.g. clip.mp4 becomes
            // clip.enc. The new name is kept, so the player later gets the name tried last. A name
            // without ".mp4" is simply tried twice.
            this.fileName = this.fileName.replace(".mp4", ".enc");
            crypto.initParts("EncChat Video/", this.fileName, "tempEnc/", this.fileName);
            this.decrypted = crypto.processFile(CryptoDirection.Decrypt);
        }
        return null;
    }

    protected void playDecryptedVideo(Void unused) {
        super.onPostExecute(unused);
        // progressDialog is already set here. onPreExecute runs on the UI thread, where
        // runOnUiThread executes ShowProgressRunnable immediately.
        this.progressDialog.dismissDialog();
        if (!this.decrypted) {
            return;
        }
        // Same folder the decrypt step wrote to: DataAccessUtil.tempDir() + fileName.
        String filePath = DataAccessUtil.tempDir() + this.fileName;
        Bundle bun = new Bundle();
        bun.putString("VIDEO_PATH", filePath);
        Intent intent = new Intent(activity.context, VideoPlayer.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP closes any activities that sit above an existing VideoPlayer in its task
        // instead of stacking another player on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bun);
        activity.startActivity(intent);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.activity.runOnUiThread(new ShowProgressRunnable(this));
    }

    @Override
    protected Void doInBackground(Void... videoPath) {
        return decryptVideo(videoPath);
    }

    @Override
    protected void onPostExecute(Void unused) {
        playDecryptedVideo(unused);
    }
}
