package com.rensario.encchat.sms.scenc.notepad;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.encchat.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Secure notes: a note written in the editor is stored encrypted in the notes provider. */
@RunWith(RobolectricTestRunner.class)
public class ConversationNotesTest {

    private String storedNote(Context context) {
        try (Cursor cursor = context.getContentResolver().query(NotePad.CONTENT_URI, null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(NotePad.NOTE)) : null;
        }
    }

    @Test
    public void newNoteIsSavedEncrypted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, NoteEditor.class)
                .putExtra("action", "com.rensario.mtouche.intent.action.INSERT")
                .putExtra("uri", NotePad.CONTENT_URI.toString());
        NoteEditor editor = Robolectric.buildActivity(NoteEditor.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.note)).setText("meet at noon by the river");

        shadowOf(editor).clickMenuItem(2);
        String stored = null;
        for (int i = 0; i < 250 && (stored == null || stored.isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            stored = storedNote(context);
        }
        // The save inserts an empty note first, then writes the encrypted text into it.
        assertTrue("a note is stored", stored != null && !stored.isEmpty());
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
        shadowOf(editor).clickMenuItem(2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, storedNote(context));
    }
}
