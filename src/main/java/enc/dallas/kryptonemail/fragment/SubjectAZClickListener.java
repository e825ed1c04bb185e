/*
 * Makes the subject A–Z row the only checked option in a SortByDialog by showing its mark and
 * hiding the other five.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.ImageView;

class SubjectAZClickListener implements View.OnClickListener {
    final SortByDialog sortDialog;

    SubjectAZClickListener(SortByDialog sortDialog) {
        this.sortDialog = sortDialog;
    }

    @Override
    public void onClick(View view) {
        sortDialog.checkDateRecent.setVisibility(ImageView.INVISIBLE);
        sortDialog.checkDateOldest.setVisibility(ImageView.INVISIBLE);
        sortDialog.checkSenderAZ.setVisibility(ImageView.INVISIBLE);
        sortDialog.checkSenderZA.setVisibility(ImageView.INVISIBLE);
        sortDialog.checkSubjectAZ.setVisibility(ImageView.VISIBLE);
        sortDialog.checkSubjectZA.setVisibility(ImageView.INVISIBLE);

        // Index 4 matches checker_4 in SortByDialog's switch; the choice is only reported and
        // saved once ApplySortClickListener runs.
        sortDialog.sortBy = 4;
    }
}
