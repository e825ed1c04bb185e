/*
 * Builds AlertDialogs whose custom title row, an icon plus a bold label, is chosen by a type
 * constant, then restyles each dialog when it is shown. applyType builds the title and records an
 * accent color. create attaches this builder as the show listener and applies the dismissible
 * flag. onShow colors the platform title divider, centers the message if requested and greys the
 * buttons. show also calls OfflineManager.setLongDelay first, which showing a dialog from create()
 * alone skips.
 */
package com.rensario.encchat.ui.screen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensario.encchat.app.R;

public class StatusDialogBuilder extends AlertDialog.Builder implements DialogInterface.OnShowListener {
    private Context context;
    /**
     * Set by applyType and read later in onShow; it stays 0 until a matching type has been
     * applied.
     */
    @SuppressWarnings("FieldCanBeLocal") private int accentColor;
    /**
     * Stays false unless setDismissible is called before create.
     */
    private boolean cancelable = false;
    private boolean centerMessage = false;

    public static final int TYPE_INFORMATION = 100;
    public static final int TYPE_WARNING = 101;
    public static final int TYPE_ERROR = 102;
    public static final int TYPE_APP = 103;
    public static final int TYPE_SHARE = 104;

    public StatusDialogBuilder(int type, Context context){
        super(context);
        this.context = context;
        applyType(type);
    }

    /**
     * The themed constructor wraps the context for the builder, but context is then reset to the
     * unwrapped one. The title views built in applyType therefore use the plain context.
     */
    public StatusDialogBuilder(int type, Context context, int theme){
        this(context,theme);
        this.context = context;
        applyType(type);
    }

    public StatusDialogBuilder(Context context){
        super(context);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StatusDialogBuilder(Context context, int theme){
        this(new android.view.ContextThemeWrapper(context, theme));
        this.context = context;
    }

    public void centerMessage(){
        this.centerMessage = true;
    }

    @SuppressLint("RtlHardcoded")
	public void applyType(int type){
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The padding values are raw pixels, not dp.
        layout.setPadding(25, 10, 0, 10);
        layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        TextView whichDialog = new TextView(context);
        whichDialog.setGravity(Gravity.CENTER);

        whichDialog.setPadding(10,0,0,0);
        whichDialog.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        whichDialog.setTypeface(null, Typeface.BOLD);
        whichDialog.setTextColor(Color.BLACK);

        ImageView img = new ImageView(context);

        layout.addView(img);
        layout.addView(whichDialog);

        Resources res = context.getResources();
        
        switch (type){
            case TYPE_INFORMATION:
                accentColor = res.getColor(R.color.linegreencolor);
                whichDialog.setText(res.getString(R.string.dialog_information));
                img.setImageResource(R.drawable.i_information);

                break;

            case TYPE_WARNING:
                accentColor = Color.YELLOW;
                whichDialog.setText(res.getString(R.string.dialog_warning));
                img.setImageResource(R.drawable.i_warning);

                break;

            case TYPE_ERROR:
                accentColor = Color.RED;
                whichDialog.setText(res.getString(R.string.dialog_error));
                img.setImageResource(R.drawable.i_error);

                break;
            case TYPE_APP:
                accentColor = Color.GRAY;
                whichDialog.setText(res.getString(R.string.app_name));
                img.setImageResource(R.drawable.ic_launcher);
                break;

            case TYPE_SHARE:
                accentColor = res.getColor(R.color.color_3093d5);
                whichDialog.setText(res.getString(R.string.setting_text_share_with));
                whichDialog.setTextColor(res.getColor(R.color.color_3093d5));

                break;
        }

        setCustomTitle(layout);
    }

    public void setDismissible(boolean cancelableMode) {
        this.cancelable = cancelableMode;
    }

    /**
     * Listener and cancel settings are applied here, not at build time, so that settings made
     * after construction, such as setDismissible, take effect.
     */
    public AlertDialog create() {
        AlertDialog d = super.create();

        d.setOnShowListener(this);
        // setCancelable runs after setCanceledOnTouchOutside because the latter also turns
        // cancelable on. With the default false, the dialog ignores both outside touches and the
        // back key.
        d.setCanceledOnTouchOutside(true);
        d.setCancelable(cancelable);

        return d;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        try {
            // getIdentifier returns 0 when the platform has no such id, and the null check covers
            // the divider view not being found.
            int dividerId = ((Dialog) dialog).getContext().getResources().getIdentifier("titleDivider", "id", "android");
            View divider = ((Dialog) dialog).getWindow().getDecorView().findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(accentColor);
            }

            // center any text in the message box
            if (centerMessage) {
                // Runs only after centerMessage was called. If the message view is missing, the
                // exception is caught below and the button styling that follows is skipped.
                TextView message = (TextView) ((Dialog) dialog).getWindow().getDecorView().findViewById(android.R.id.message);
                message.setGravity(Gravity.CENTER);
                message.setPadding(0,35,0,35);
            }

            Button negative = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
            Button positive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            Button neutral = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
            if (negative!=null) {
                negative.setBackgroundColor(Color.LTGRAY);
            }
            if (positive!=null) {
                positive.setBackgroundColor(Color.LTGRAY);
            }
            if (neutral!=null) {
                neutral.setBackgroundColor(Color.LTGRAY);
            }
        } catch (Exception e) {
            // Styling failures are printed and swallowed, so the dialog still appears without that
            // styling.
            e.printStackTrace();
        }
    }

    public AlertDialog show() {
		// Called on every show through this builder, before the dialog is displayed.
		com.rensario.encchat.app.OfflineManager.setLongDelay();

        return super.show();
    }
}
