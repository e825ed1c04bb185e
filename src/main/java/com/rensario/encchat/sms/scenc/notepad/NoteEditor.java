package com.rensario.encchat.sms.scenc.notepad;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.rensario.encchat.utils.ActivityLogger;

/**
 * Edits a secure note. The note text is stored encrypted and decrypted when
 * it is shown in the editor.
 */

public class NoteEditor extends com.actionbarsherlock.app.SherlockFragmentActivity {
    private static final String TAG = "NoteEditor";

    // A label for the saved state of the activity.
    private static final String ORIGINAL_CONTENT = "origContent";
    // The columns retrieved from the notes provider.
    final static String[] PROJECTION = new String[]{"_id", // 0
            "note", // 1
            "title", // 2
    };

    // Mode used when an existing note is edited
    private static final int MODE_EDIT = 0;

    // Mode used when a new note is inserted
    private static final int MODE_INSERT = 1;

    public static final int REQUEST_EDIT = 1;

    public static final int REQUEST_INSERT = 2;
    /**
     * Ids checked in onOptionsItemSelected. They must stay distinct from each other and from
     * android.R.id.home.
     */
    private final int cancelMenuId = 1;
    private final int saveMenuId = 2;
    private final int deleteMenuId = 3;

    EditText editor;
    int mode; // The editor's mode. Supports inserting or editing a note
    Uri noteUri; // The note URI
    // Note cursor
    Cursor cursor;
    // Helps keep track of whether the note content has changed during an edit.
    String savedContent = "";
    /**
     * True only for the EDIT action. It decides the subtitle and which menu items are set up.
     */
    boolean isEditMode = true;
    String initialText = "";
    /**
     * Filled by onCreateOptionsMenu in the order cancel, save, delete.
     */
    com.actionbarsherlock.view.MenuItem[] menuItems = new com.actionbarsherlock.view.MenuItem[3];
    /**
     * Encrypted text read from column 1 ("note") of the cursor.
     */
    private String noteContent;
    /**
     * Encrypted content when editing began. It is kept across recreation and written back when
     * editing is cancelled.
     */
    private String originalContent;
    private String timestamp;

    /**
     * Each call uses a new LocalCipher for one string. The draft in preferences is stored in this
     * encrypted form.
     */
    String encryptText(String s) {
        LocalCipher localcipher = new LocalCipher(getApplicationContext(), s, CipherAction.ENCRYPT);
        localcipher.reset();
        return localcipher.getOutput();
    }

    private String decryptText(String s) {
        LocalCipher localcipher = new LocalCipher(getApplicationContext(), s, CipherAction.DECRYPT);
        localcipher.reset();
        return localcipher.getOutput();
    }

    /**
     * Editor view used by the note layout.
     */
    @SuppressLint("InflateParams")
    public static class LinedEditText extends EditText {
        // This constructor gets as input only Context and AttributeSet objects
        public LinedEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Draws exactly like EditText; this override adds nothing.
         */
        @Override
        protected void onDraw(@android.support.annotation.NonNull Canvas canvas) {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.drasarex.sdk.log.Logger.getInstance().logError(TAG, "NOTES_OPEN", "Open note", "MASKINGID", AppSettings.getActivationKey());

        AppUtils.enableSecureWindow(NoteEditor.this);
        AppLogger.logInfo(TAG, "onCreate");

        final Intent intent = getIntent();
        String intentAction = intent.getStringExtra("action");
        // The action comes from the "action" extra, not Intent.getAction(). Any other value or
        // none closes the editor before the layout is set.
        if ("com.rensario.mtouche.intent.action.EDIT".equals(intentAction)) {
            // Set the mode to edit
            mode = NoteEditor.MODE_EDIT;
            // Extras are present here because the action extra was found. A missing "uri" leaves
            // the cursor null, so onResume loads nothing.
            noteUri = (Uri) intent.getExtras().get("uri");
            timestamp = intent.getStringExtra("TIMESTAMP");
            isEditMode = true;

        } else if ("com.rensario.mtouche.intent.action.INSERT".equals(intentAction)) {
            // Set the NoteEditor mode to INSERT.
            mode = NoteEditor.MODE_INSERT;
            // Insert mode has no noteUri, so the cursor stays null and finishEditing reverts or
            // deletes nothing.
            isEditMode = false;
        } else {
            // If the Intent specifies no known NoteEditor action, then don't
            // try to go further.
            finish();
            return;
        }
        setContentView(R.layout.note_editor);

        editor = (EditText) findViewById(R.id.note);
        editor.setTextColor(Color.BLACK);
        // 18 dp and 19 dp converted to pixels; at density 2.0 that is 36 and 38 px. The cast
        // truncates.
        int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
        int topPaddding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());

        editor.setPadding(leftPadding, topPaddding, 0, 0);

        if (noteUri != null) {
            // Get a cursor to retrieve the note
            cursor = managedQuery(noteUri,
                    NoteEditor.PROJECTION,
                    null,
                    null,
                    null);
        }

        // After recreation the saved original is restored, and onResume then keeps it instead of
        // taking the current database value.
        if (savedInstanceState != null) {
            originalContent = savedInstanceState.getString(NoteEditor.ORIGINAL_CONTENT);
        }

        View view = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
        TextView title = (TextView) view.findViewById(R.id.app_title);
        TextView subTitle = (TextView) view.findViewById(R.id.app_subtitle);
        com.actionbarsherlock.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setCustomView(view);
        title.setText(getResources().getString(R.string.ok_side_menu_secure_notes));
        subTitle.setVisibility(View.GONE);
        view.setOnClickListener(new NoteEditorClickListener(this));

        if (isEditMode) {
            subTitle.setVisibility(View.VISIBLE);
            // A missing TIMESTAMP extra shows as the text "null".
            subTitle.setText(getResources().getString(R.string.last_edit_on) + timestamp);
        }

        initialText = editor.getText().toString().trim();

        AppPreferences pref = AppPreferences.initInstance(getApplicationContext());
        // Runs before onResume and only on a fresh start, so a draft saved by onSaveInstanceState
        // is used when the activity is recreated.
        if (savedInstanceState == null) {
            pref.setCurrentSecureNote("");
        }

    }

    private void saveNote() {
        // The save runs on its own thread. The caller finishes the activity right after starting
        // it, so the save can complete after that.
        new Thread(new SaveNoteRunnable(this)).start();
    }

    private void finishEditing() {
        // An edited note is reverted to its original content,
        // a newly inserted note is deleted.
        if (cursor != null) {
            // Only acts while a cursor is open. The cursor is closed before the write so the
            // managed cursor is not used afterwards.
            if (mode == NoteEditor.MODE_EDIT) {
                cursor.close();
                cursor = null;
                // Get a content values map to contain the data
                ContentValues values = new ContentValues();
                // Writes back the encrypted text as it was first read. This is null if the cursor
                // had one column or fewer.
                values.put("note", originalContent);
                // Update this note in the provider.
                getContentResolver().update(noteUri, // The URI for the proper
                        // note.
                        values, // The map of new values for the columns
                        null, // No selection criteria are used, so no where
                        // columns are needed.
                        null); // No where columns are used, so no where
                // arguments are needed.
            } else if (mode == NoteEditor.MODE_INSERT) {
                deleteNote();
            }
        }
        finish();
    }

    final void deleteNote() {
        // The cursor is closed and cleared before the delete so onResume never requeries a deleted
        // row.
        if (cursor != null) {

            // Close the cursor. This doesn't delete the data,
            // it only closes the Cursor from managing it.
            cursor.close();

            cursor = null;
            getContentResolver().delete(noteUri, // The URI for the note
                    null,
                    null
            );

        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Paired with onActivityStart in onResume.
        OfflineManager.getInstance(this).onActivityEnd();


    }

    @Override
    protected void onResume() {
        super.onResume();

        OfflineManager.getInstance(this).onActivityStart();
        // If the note provider returned a valid Cursor. Prime it.
        if (cursor != null) {
            // Can use the cursor for a managed query, but requires that the
            // Activity
            // using the cursor perform the query again.
            cursor.requery();
            // Prime the cursor.
            cursor.moveToFirst();
            // Column 1 is "note" in PROJECTION. With fewer columns an error dialog is shown, but
            // decryption still runs on the old noteContent.
            if (cursor.getColumnCount() > 1) {
                noteContent = cursor.getString(1);
            } else {
                Validator.showInfoDialog(NoteEditor.this, R.string.standard_error_proceed_msg);
            }

            /**
             * Decrypt the note text as it is read from database
             */
            try {

                AppPreferences pref = AppPreferences.initInstance(getApplicationContext());

                String note = null;
                note = pref.getCurrentSecureNote();
                // A non-empty draft from preferences wins over the stored note. savedContent then
                // stays empty, and confirmDiscard compares against that.
                if (note != null && !note.isEmpty()) {
                    editor.setTextKeepState(decryptText(note));
                } else {
                    editor.setTextKeepState(decryptText(noteContent));
                    // The decrypted database text. confirmDiscard compares the editor text against
                    // it.
                    savedContent = decryptText(noteContent);

                    ActivityLogger logger = new ActivityLogger();
                    logger.logPause(this);

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only set when still null, so requeries on later resumes leave the revert target
            // unchanged.
            if (originalContent == null) {
                originalContent = noteContent;
            }
            Editable etext = editor.getText();
            if (etext != null) {
                // Places the cursor at the end of the text.
                editor.setSelection(etext.length());
            }
        }
        editor.addTextChangedListener(new NoteTextWatcher(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(NoteEditor.ORIGINAL_CONTENT,
                originalContent);

        AppPreferences pref = AppPreferences.initInstance(getApplicationContext());
        String currentText = editor.getText().toString().trim();
        // The draft is stored encrypted. An empty or whitespace-only editor stores "", so onResume
        // falls back to the database note.
        pref.setCurrentSecureNote(currentText.isEmpty() ? "" : encryptText(currentText));
    }

    final boolean allMenuItemsReady() {
        // True once onCreateOptionsMenu has filled all three slots.
        return menuItems != null && menuItems[0] != null
                && menuItems[1] != null
                && menuItems[2] != null;
    }

    final void confirmDiscard() {


        String newContent = editor.getText().toString();

        // Closes without asking when both texts are empty, or when the saved text is non-empty and
        // unchanged. Saved "" and editor "x" asks; saved "a" and editor "a" closes.
        if ((savedContent.equals("") || savedContent.equals(newContent)) && (!savedContent.equals("") || newContent.equals(""))) {
            finish();
            return;
        }

        // Untrimmed length, so whitespace alone counts as content.
        final int newLength = newContent.length();

        StatusDialogBuilder builder = new StatusDialogBuilder(101, NoteEditor.this);
        builder.setMessage(getResources().getString(R.string.note_unsaved));


        builder.setPositiveButton(getResources().getString(R.string.ok), new DismissAndExitDialogListener(this));
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DismissDialogListener(this));

        if (mode == NoteEditor.MODE_INSERT) {

            if (newLength > 0) {

                builder.show();

            } else {
                // Discard the note
                finish();
            }

        } else if (mode == NoteEditor.MODE_EDIT) {

            if (originalContent == null || !newContent.equals(decryptText(originalContent))) {

                builder.show();

            } else {
                // without anything changed, text pad should be closed
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Builds the options menu resource for this Activity
        this.menuItems[0] = menu.add(0, cancelMenuId, 0,
                getResources().getString(R.string.button_cancel_content));
        this.menuItems[1] = menu.add(0, saveMenuId, 1,
                getResources().getString(R.string.save));
        this.menuItems[2] = menu.add(0, deleteMenuId, 2,
                getResources().getString(R.string.menu_delete));
        menuItems[0].setShowAsAction(6);
        menuItems[0].setVisible(true);
        menuItems[1].setShowAsAction(6);
        menuItems[1].setVisible(true);
        menuItems[2].setShowAsAction(6);
        menuItems[2].setVisible(false);

        // If this is a new note, the cancel button removes it
        if (!isEditMode) {
            menuItems[2].setVisible(false);
            menuItems[0].setVisible(true);
            menuItems[1].setVisible(false);

        } else { // If viewing a saved note, need delete option
            menuItems[2].setVisible(true);
            menuItems[0].setVisible(false);
            menuItems[1].setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back goes through confirmDiscard instead of closing directly, and is always consumed.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            confirmDiscard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This method is called to perform an action when the user selects an item from the menu.
     *
     * @param item The MenuItem that was selected
     * @return boolean True to consume menu item clicks, False to continue processing them
     */
    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home button behaves like back.
            case android.R.id.home: {
                confirmDiscard();
                return true;
            }
            case saveMenuId:
                saveNote();
                com.drasarex.sdk.log.Logger.getInstance().logError(TAG, "NOTES_CREATE_SAVED_SUCCESS", "Note has just been saved", "MASKINGID", AppSettings.getActivationKey());
                ActivityLogger logger = new ActivityLogger();
                logger.logClose(this);
                // Called right after the save thread starts, not after the save is done.
                finish();
                return true;

            case cancelMenuId:// Discard the note
                finishEditing();
                com.drasarex.sdk.log.Logger.getInstance().logError(TAG, "NOTES_CREATE_CANCEL", "Note has just been cancelled", "MASKINGID", AppSettings.getActivationKey());
                finish();
                return true;

            case deleteMenuId:
                // Ask before deleting the note
                StatusDialogBuilder builder = new StatusDialogBuilder(101, this);
                // "yes" sits on the negative button with SaveAndExitDialogListener, and "no" on
                // the positive button with CancelDialogListener. Swapping the setters changes
                // which listener each label runs.
                builder.setMessage(getString(R.string.cfm_note_delete)).setCancelable(
                        false).setNegativeButton(R.string.yes,
                        new SaveAndExitDialogListener(this)).setPositiveButton(
                        R.string.no, new CancelDialogListener(this));
                builder.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
