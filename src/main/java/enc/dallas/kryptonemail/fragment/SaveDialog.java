/*
 * Warning-style dialog with save, discard and cancel buttons whose listeners report 1, 0 and -1 to
 * the current callback. Save and discard also finish the Activity the dialog was built with.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Context;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

public class SaveDialog extends StatusDialogBuilder {

    /**
     * Static, so one value is shared by every instance: SaveClickListener sets it to 1 and
     * SaveChoiceCallback sets it back to 0.
     */
    public static int result = 0;
    ResultCallback callback = new DefaultCallback(this);
    Context context;

    public SaveDialog(Context context) {
        super(StatusDialogBuilder.TYPE_WARNING, context);

        this.context = context;
        setupButtons();
    }

    private void setupButtons() {
        setMessage(R.string.save_dialog_content);

        setPositiveButton(
                R.string.save_dialog_save, new SaveClickListener(this));

        setNeutralButton(
                R.string.save_dialog_discard, new DiscardClickListener(this));

        setNegativeButton(
                R.string.save_dialog_cancel, new CancelClickListener(this));
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }
}
