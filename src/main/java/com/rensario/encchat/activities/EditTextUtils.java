/*
 * Static helpers for EditText: reading trimmed text, checking for emptiness, placing the caret and
 * hiding the soft keyboard.
 */
package com.rensario.encchat.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextUtils
{
    private EditTextUtils()
    {
        // Throws, so the utility class cannot be instantiated, even through reflection.
        throw new AssertionError();
    }

    /**
     * @return "" if the text is null or empty.
     */
    public static String getTrimmedText(EditText editText)
    {
        if (editText.getText() == null)
        {
            return "";
        }
        return editText.getText().toString().trim();
    }

    public static void moveCursorToEnd(EditText editText)
    {
        if (editText.getText() != null)
        {
            editText.setSelection(editText.getText().toString().length());
        }
    }

    public static boolean isTextEmpty(EditText editText)
    {
        // Text made only of spaces counts as empty because it is trimmed first; for example, "   "
        // gives true.
        return TextUtils.isEmpty(getTrimmedText(editText));
    }

    public static void hideKeyboard(EditText mMsg)
    {
        if (mMsg != null)
        {
            Context context = mMsg.getContext();
            InputMethodManager imm = (InputMethodManager) (context != null ? context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) : null);
            // The keyboard is hidden for the field's window. A null field, context or manager
            // turns the call into a no-op.
            if (imm != null)
            {
                imm.hideSoftInputFromWindow(mMsg.getWindowToken(), 0);
            }
        }

    }
}
