/*
 * Drives NoteEditor through intents carrying an action string and a note uri, then reads the
 * NotePad content provider directly to see what was stored. Notes are kept encrypted with
 * LocalCipher, so the tests check that the stored text hides the plain words and that decryptLocal
 * gives them back. Saves and deletes are started from menu items and finish asynchronously, so the
 * tests poll the provider while idling the main looper. Notes to be edited are put in by saveNote
 * in the same form the editor stores them.
 */
package com.rensario.encchat.sms.scenc.notepad;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Secure notes: a note written in the editor is stored encrypted in the notes provider; it can be edited and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ConversationNotesTest {

    /** Notes are behind sign-in: the editor reports its use for the signed-in account. */
    @Before
    public void signIn() throws Exception {
        ContactsSignIn.signIn();
    }

    private String storedNote(Context context) {
        return stored(context, NotePad.NOTE);
    }

    /**
     * Reads the given column of the first row the provider returns, or null when there is no row;
     * try-with-resources closes the cursor either way.
     */
    private String stored(Context context, String column) {
        try (Cursor cursor = context.getContentResolver().query(NotePad.CONTENT_URI, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        }
    }

    @Test
    public void newNoteIsSavedEncrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The editor takes its mode from the "action" extra and its target from the "uri" extra;
        // INSERT with the list uri makes a new note.
        Intent intent = new Intent(context, NoteEditor.class)
                .putExtra("action", "com.rensario.mtouche.intent.action.INSERT")
                .putExtra("uri", NotePad.CONTENT_URI.toString());
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.note)).setText("meet at noon by the river");

        // Menu item 2 is the save action.
        shadowOf(editor).clickMenuItem(2);
        String stored = null;
        // Polls for up to 250 rounds of 20 ms, about five seconds, idling the main looper each
        // round so the save's posted work runs.
        for (int i = 0; i < 250 && (stored == null || stored.isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            stored = storedNote(context);
        }
        // The save inserts an empty note first, then writes the encrypted text into it.
        assertTrue("a note is stored", stored != null && !stored.isEmpty());
        // The stored text must not contain the plain words.
        assertFalse(stored.contains("river"));
        assertEquals("meet at noon by the river", LocalCipher.decryptLocal(context, stored));
    }

    @Test
    public void blankNoteIsNotSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, NoteEditor.class)
                .putExtra("action", "com.rensario.mtouche.intent.action.INSERT")
                .putExtra("uri", NotePad.CONTENT_URI.toString());
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.note)).setText("   ");
        // Text of only spaces counts as blank, so no row is expected.
        shadowOf(editor).clickMenuItem(2);
        // A fixed wait rather than a poll, since a correct run leaves nothing to wait for.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, storedNote(context));
    }

    private NoteEditor openToEdit(Context context, Uri note) {
        return Robolectric.buildActivity(NoteEditor.class, editIntent(context, note)).setup().get();
    }

    /**
     * EDIT with the note's own uri opens that stored note.
     */
    private Intent editIntent(Context context, Uri note) {
        return new Intent(context, NoteEditor.class)
                .putExtra("action", "com.rensario.mtouche.intent.action.EDIT")
                .putExtra("uri", note)
                .putExtra("TIMESTAMP", "today");
    }

    /** The note as the editor stores it (encrypted, without the local-cipher prefix). */
    private Uri saveNote(Context context, String text) {
        ContentValues values = new ContentValues();
        // The editor stores the ciphertext without LocalCipher.LOCAL_PREFIX, so the prefix is
        // stripped here to match; decryptLocal still reads it, as the later assertions show.
        values.put(NotePad.NOTE, LocalCipher.encryptLocal(context, text).replace(LocalCipher.LOCAL_PREFIX, ""));
        // An empty row first, then the update, the same two steps the editor's save takes.
        Uri note = context.getContentResolver().insert(NotePad.CONTENT_URI, null);
        context.getContentResolver().update(note, values, null, null);
        return note;
    }

    @Test
    public void anEditSurvivesTheScreenTurning() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri note = saveNote(context, "buy milk");
        org.robolectric.android.controller.ActivityController<NoteEditor> controller =
                Robolectric.buildActivity(NoteEditor.class, editIntent(context, note)).setup();
        ((EditText) controller.get().findViewById(R.id.note)).setText("buy oat milk");

        // Recreate tears the activity down and builds it again as a screen rotation would, so the
        // unsaved edit has to come back through saved state.
        controller.recreate();
        EditText text = (EditText) controller.get().findViewById(R.id.note);
        assertEquals("buy oat milk", text.getText().toString());
        // the edit undone, back closes the note without asking
        text.setText("buy milk");
        controller.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void storedNoteIsEditedThenDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri note = saveNote(context, "buy milk");

        NoteEditor editor = openToEdit(context, note);
        EditText text = (EditText) editor.findViewById(R.id.note);
        assertEquals("buy milk", text.getText().toString());
        text.setText("buy oat milk");
        shadowOf(editor).clickMenuItem(2);
        String stored = null;
        // Keeps polling while the stored text still decrypts to the old value.
        for (int i = 0; i < 250 && (stored == null || "buy milk".equals(LocalCipher.decryptLocal(context, stored))); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            stored = storedNote(context);
        }
        assertFalse(stored.contains("oat"));
        assertEquals("buy oat milk", LocalCipher.decryptLocal(context, stored));
        // the note is retitled by its new text (the notes list shows the decrypted title)
        assertEquals("buy oat milk", LocalCipher.decryptLocal(context, stored(context, NotePad.TITLE)));

        // Delete asks first; "yes" deletes the note.
        editor = openToEdit(context, note);
        // Menu item 3 is delete, which shows a confirm dialog.
        shadowOf(editor).clickMenuItem(3);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the negative button is the one that deletes.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No row is left, so storedNote returns null.
        assertEquals(null, storedNote(context));
    }
}
