/*
 * Applies the sort picked in a SortByDialog when its bottom button is clicked, then closes the
 * dialog.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class ApplySortClickListener implements View.OnClickListener {
    final SortByDialog sortDialog;

    ApplySortClickListener(SortByDialog sortDialog) {
        this.sortDialog = sortDialog;
    }

    @Override
    public void onClick(View view) {
        // When sortBy is -1, nothing is reported or saved, and the dialog just closes.
        if (sortDialog.sortBy != -1) {
            sortDialog.sendResult(1);
            sortDialog.sortPreferences.setSortByState(sortDialog.sortBy);
        }
        sortDialog.dismiss();
    }
}
