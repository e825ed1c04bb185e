/*
 * Makes the date-oldest row the only checked option in a SortByDialog by showing its mark and
 * hiding the other five.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.ImageView;

class DateOldestClickListener implements View.OnClickListener {
    final SortByDialog sortDialog;

    DateOldestClickListener(SortByDialog sortDialog) {
        this.sortDialog = sortDialog;
    }

    @Override
    public void onClick(View view) {
        sortDialog.checkDateRecent.setVisibility(ImageView.INVISIBLE);
        sortDialog.checkDateOldest.setVisibility(ImageView.VISIBLE);
        sortDialog.checkSenderAZ.setVisibility(ImageView.INVISIBLE);
        sortDialog.checkSenderZA.setVisibility(ImageView.INVISIBLE);
        sortDialog.checkSubjectAZ.setVisibility(ImageView.INVISIBLE);
        sortDialog.checkSubjectZA.setVisibility(ImageView.INVISIBLE);

        // Index 1 matches checker_1 in SortByDialog's switch; the choice is only reported and
        // saved once ApplySortClickListener runs.
        sortDialog.sortBy = 1;
    }
}
