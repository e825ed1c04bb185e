/*
 * Makes the sender Z–A row the only checked option in a SortByDialog by showing its mark and
 * hiding the other five.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.ImageView;

class SenderZAClickListener implements View.OnClickListener {
    final SortByDialog sortDialog;

    SenderZAClickListener(SortByDialog sortDialog) {
        this.sortDialog = sortDialog;
    }

    @Override
    public void onClick(View view) {
        sortDialog.checkDateRecent.setVisibility(ImageView.INVISIBLE);
        sortDialog.checkDateOldest.setVisibility(ImageView.INVISIBLE);
        sortDialog.checkSenderAZ.setVisibility(ImageView.INVISIBLE);
        sortDialog.checkSenderZA.setVisibility(ImageView.VISIBLE);
        sortDialog.checkSubjectAZ.setVisibility(ImageView.INVISIBLE);
        sortDialog.checkSubjectZA.setVisibility(ImageView.INVISIBLE);

        // Index 3 matches checker_3 in SortByDialog's switch; the choice is only reported and
        // saved once ApplySortClickListener runs.
        sortDialog.sortBy = 3;
    }
}
