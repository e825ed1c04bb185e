/*
 * Collects a feedback message and sends it as a URL built from a template. A TextWatcher keeps the
 * send menu item enabled and white only while the trimmed text is non-empty. Choosing send checks
 * connectivity and fills AppConfig.FEEDBACK_URL's placeholders with the JID, masking id, OS
 * version, app version and encoded text. It then hands the URL to FeedbackSendTask. Back and the
 * home button both go through confirmExit, which asks before discarding typed text.
 * initFeedbackState runs in onCreate and loads the values the URL needs.
 */
package com.rensario.encchat.ui.screen;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.R;
import com.rensario.encchat.model2.TimedText;
import enc.dallas.krypto.activation.AccountStatus;
import com.rensario.encchat.activities.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FeedbackScreen extends BaseActivity implements
TextWatcher {
    EditText messageInput;
    LoadingScreen sendingDialog;
    
    private String jid;
    private String maskingId;
    /**
     * A one-slot holder for the send item. It stays null until onCreateOptionsMenu runs, which is
     * why afterTextChanged checks it.
     */
    private MenuItem[] sendMenuItems = new MenuItem[1];  
    private final int mode = 1;
    /**
     * Starts empty so the URL still gets a value if the package lookup fails.
     */
    private String appVersion = "";    
   
    
    
    
    /**
     * The type goes both to the dialog and to FeedbackClearListener. The dialog cannot be
     * cancelled, so OK is the only way out.
     */
    final StatusDialogBuilder createMessageDialog(
        final int type, final String message
    ) {
        final StatusDialogBuilder dialog = new StatusDialogBuilder(type, this);
        dialog.setMessage(message).setCancelable( false);

        dialog.setNegativeButton(
            R.string.ok, new FeedbackClearListener(this,type)
        );

        return dialog;
    }

    
    
    
    
    /**
     * Loads the app version, the sending dialog and the user's identifiers
     */
    private void initFeedbackState() {
        
        try {
            // Looks up this app's own package; on failure appVersion stays empty.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            this.appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Made non-cancellable, so the back key cannot dismiss it while it is shown.
        this.sendingDialog = new LoadingScreen(this, R.string.feedback_sending);
        this.sendingDialog.setCancelable(false);
        this.maskingId = AccountStatus.loadFromPreferences(this).getMaskingId();
        this.jid = ChatService.getCurrentJid();
    }

    /**
     * Sets the color of the send button
     * @param color The color to set
     */
    private void setSendButtonColor(final int color) {
        // The span covers the whole title, and setting it replaces the item's title with the send
        // label.
        SpannableString ss = new SpannableString(getString(R.string.btn_send));
        ss.setSpan(new ForegroundColorSpan(color), 0, ss.length(), 0);
        sendMenuItems[0].setTitle(ss);
    }

    /**
     * Displays the confirmation for quitting
     */
    private void confirmExit() {
        // Trimming means text made only of spaces or newlines counts as empty, and the screen
        // exits without asking.
        if(messageInput.getText().toString().trim().length() > 0) {
            createDiscardDialog().show();
        } else {
            finish();
        }
    }
    
    private StatusDialogBuilder createDiscardDialog() {
        // A type 100 dialog: No dismisses it through FeedbackDismissListener, and Yes goes to
        // FeedbackExitListener.
        StatusDialogBuilder dialog = new StatusDialogBuilder(
                100, this);
        dialog.setTitle(R.string.feedback_infor);
        dialog.setMessage(R.string.feedback_back_setting).setCancelable(false);
        dialog.setNegativeButton(R.string.no, new FeedbackDismissListener(this));
        dialog.setPositiveButton(R.string.yes, new FeedbackExitListener(this));
        return dialog;
    }
    
    /**
     * Appends the trimmed message with the current time in milliseconds to the stored list, then
     * saves the whole list back.
     */
    final void saveFeedback() {
        AppPreferences preferences = AppPreferences.initInstance(this);
        ArrayList<TimedText> messageList = preferences.getFeedbackList();
        long time = System.currentTimeMillis();
        messageList.add(new TimedText(messageInput.getText().toString().trim(), time));
        AppPreferences.initInstance(this).saveFeedbackList(messageList);
    }
  
    private void sendFeedback() {
        if(ChatService.isNetworkConnected(this)) {
            String message = messageInput.getText().toString().trim();
            String encodedMessage;
            try {
                // URLEncoder writes a space as "+" and a literal plus as "%2B", so replacing "+"
                // touches only spaces; "hi there+" becomes "hi%20there%2B". The fallback, reached
                // only if UTF-8 is unsupported, escapes spaces and nothing else.
                encodedMessage = URLEncoder.encode(message, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                encodedMessage = message.replaceAll(" ", "%20");
            }
            // Each placeholder is replaced wherever it appears in the template.
            String url = AppConfig.FEEDBACK_URL
                    .replace("[JID]", jid)
                    .replace("[MASKING_ID]", maskingId)
                    .replace("[OS_VERSION]", android.os.Build.VERSION.RELEASE)
                    .replace("[APP_VERSION]", appVersion)
                    .replace("[MESSAGE]", encodedMessage);
            FeedbackSendTask task = new FeedbackSendTask(this);
            task.execute(new String[] { url });
        } else {
            // When offline, nothing is sent and a type 102 dialog reports the missing connection.
            StatusDialogBuilder builder = createMessageDialog(
                102,
                getResources().getString(R.string.no_connection_message)
            );
            builder.show();
        }
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        if(sendMenuItems[0] == null) {
            return;
        }
        // Text made only of whitespace counts as empty, so the item is disabled and greyed out.
        if(editable.toString().trim().length() > 0) {
            sendMenuItems[0].setEnabled(true);
            setSendButtonColor(getResources().getColor(R.color.white));
        } else {
            sendMenuItems[0].setEnabled(false);
            setSendButtonColor(
                getResources().getColor(R.color.disable_text_color)
            );
        }
    }

    @Override
    public void beforeTextChanged(
        final CharSequence s, final int start, final int count, 
        final int after
    ) {
    }

    @Override
    public void onBackPressed() {
        this.confirmExit();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.setting_text_setting_feedback); 
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        messageInput = 
            (EditText)this.findViewById(R.id.edtFeedback);
        messageInput.addTextChangedListener(this);
    
        this.initFeedbackState();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.clear();
        // Id 1 is the id onOptionsItemSelected treats as send. The item's state follows the
        // current text, which may have been restored before the menu existed.
        sendMenuItems[0] = menu.add(0, 1, 0, R.string.creat);
        sendMenuItems[0].setShowAsAction(6);
        afterTextChanged(messageInput.getText());
        return super.onCreateOptionsMenu(menu);
    }

    

    @Override
    public void onTextChanged(
        final CharSequence s, final int start, final int before, 
        final int count
    ) {
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home and item 1 are the only ids handled, and the method returns false for every item.
        switch(item.getItemId()) {
            default:
                break;
            case android.R.id.home:
                this.confirmExit();
                break;
            case 1:
                this.sendFeedback();
                break;
        }
        return false;
    }




}
