/*
 * Shows a bitmap preview with send and cancel buttons in a themed dialog. Both buttons route to
 * this object's abstract onClick, so a subclass must tell them apart by the clicked view.
 */
package com.rensario.encchat.ui.screen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.rensario.encchat.app.R;

public abstract class ConfirmImageDialog extends Dialog implements android.view.View.OnClickListener {
    private ImageView preview;
    private Button sendButton;
    private Button cancelButton;
    private Bitmap bitmap;

    public ConfirmImageDialog(Context context, Bitmap bitmap,int theme) {
        super(context, theme);

        // The bitmap must be stored before initViews runs, because initViews puts it into the
        // preview.
        this.bitmap = bitmap;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_confirm);

        preview = (ImageView) findViewById(R.id.btn_emotion);
        sendButton = (Button) findViewById(R.id.btn_cfm_send);
        cancelButton = (Button) findViewById(R.id.btn_cfm_cancel);

        preview.setImageBitmap(bitmap);

        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Recycles the bitmap at most once, because the field is nulled afterwards, and then clears
     * the preview image.
     */
    public void releaseBitmap() {
        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        preview.setImageBitmap(null);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    abstract public void onClick(View v);
}
