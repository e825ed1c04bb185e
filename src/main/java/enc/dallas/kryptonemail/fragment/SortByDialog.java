/*
 * Full-screen, untitled dialog fragment for choosing one of six sort orders. It loads the saved
 * order from AccountPrefs and shows the check mark for that order. Each row's listener then moves
 * the mark and sets sortBy. The bottom button reports the choice to the target fragment, stores it
 * and dismisses. The frame losing focus dismisses without applying anything.
 */
package enc.dallas.kryptonemail.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.rensario.encchat.app.R;
import enc.dallas.kryptonemail.account.AccountPrefs;

public class SortByDialog extends SherlockDialogFragment {

    int sortMode;
    /**
     * Sort index 0–5, matching checker_0 to checker_5, where -1 means none is set. It is
     * overwritten from preferences when the dialog is built and by each row listener.
     */
    int sortBy = -1;

    private RelativeLayout dateRecentRow;
    private RelativeLayout dateOldestRow;
    private RelativeLayout senderAZRow;
    private RelativeLayout senderZARow;
    private RelativeLayout subjectAZRow;
    private RelativeLayout subjectZARow;
    private Button cancelButton;

    ImageView checkDateRecent;
    ImageView checkDateOldest;
    ImageView checkSenderAZ;
    ImageView checkSenderZA;
    ImageView checkSubjectAZ;
    ImageView checkSubjectZA;

    RelativeLayout frame;

    AccountPrefs sortPreferences;

    /**
     * Calls the target fragment's onActivityResult directly with the target request code and puts
     * sortBy in a "SortBy" extra as a string; for example, the Subject Z–A row sends "5". A target
     * must have been set with setTargetFragment, or getTargetFragment returns null.
     */
    final void sendResult(int resultCode) {
        Intent i = new Intent();
        i.putExtra("SortBy", String.valueOf(sortBy));
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        // The window feature must be requested before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.mail_fragment_sortby_dialog);

        // A fully transparent background, so only what the layout itself draws is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        dialog.show();

        sortPreferences = AccountPrefs.getInstance(getActivity().getApplicationContext());

        // The saved value decides which mark starts visible; for example, a stored 3 shows
        // checker_3.
        sortBy = sortPreferences.getSortByState();

        checkDateRecent = (ImageView) dialog.findViewById(R.id.checker_0);
        checkDateOldest = (ImageView) dialog.findViewById(R.id.checker_1);
        checkSenderAZ = (ImageView) dialog.findViewById(R.id.checker_2);
        checkSenderZA = (ImageView) dialog.findViewById(R.id.checker_3);
        checkSubjectAZ = (ImageView) dialog.findViewById(R.id.checker_4);
        checkSubjectZA = (ImageView) dialog.findViewById(R.id.checker_5);

        // Only one mark is turned on here; the others keep the visibility the layout gives them,
        // and a value outside 0–5 turns none on.
        switch (sortBy) {
            case 0:
                checkDateRecent.setVisibility(ImageView.VISIBLE);
                break;
            case 1:
                checkDateOldest.setVisibility(ImageView.VISIBLE);
                break;
            case 2:
                checkSenderAZ.setVisibility(ImageView.VISIBLE);
                break;
            case 3:
                checkSenderZA.setVisibility(ImageView.VISIBLE);
                break;
            case 4:
                checkSubjectAZ.setVisibility(ImageView.VISIBLE);
                break;
            case 5:
                checkSubjectZA.setVisibility(ImageView.VISIBLE);
                break;
        }

        dateRecentRow = (RelativeLayout) dialog.findViewById(R.id.dateRecent);
        dateRecentRow.setOnClickListener(new DateRecentClickListener(this));


        dateOldestRow = (RelativeLayout) dialog.findViewById(R.id.dateOldest);
        dateOldestRow.setOnClickListener(new DateOldestClickListener(this));

        senderAZRow = (RelativeLayout) dialog.findViewById(R.id.senderAZ);
        senderAZRow.setOnClickListener(new SenderAZClickListener(this));

        senderZARow = (RelativeLayout) dialog.findViewById(R.id.senderZA);
        senderZARow.setOnClickListener(new SenderZAClickListener(this));

        subjectAZRow = (RelativeLayout) dialog.findViewById(R.id.subjectAZ);
        subjectAZRow.setOnClickListener(new SubjectAZClickListener(this));

        subjectZARow = (RelativeLayout) dialog.findViewById(R.id.subjectZA);
        subjectZARow.setOnClickListener(new SubjectZAClickListener(this));

        cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
        // Despite the field name, this button runs ApplySortClickListener, which reports and saves
        // the choice before dismissing.
        cancelButton.setOnClickListener(new ApplySortClickListener(this));


        frame = (RelativeLayout) dialog.findViewById(R.id.frame);
        // Dismissal is tied to the frame losing focus.
        frame.setOnFocusChangeListener(new FrameFocusListener(this));

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
