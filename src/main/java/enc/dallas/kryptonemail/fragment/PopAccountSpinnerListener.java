/*
 * Keeps PopAccountOptionFragment's syncSchedule in step with its schedule spinner by storing the
 * selected item's text.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.AdapterView;

class PopAccountSpinnerListener implements AdapterView.OnItemSelectedListener {

    final PopAccountOptionFragment fragment;

    PopAccountSpinnerListener(PopAccountOptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        // Read from scheduleSpinner, not from parent or pos; losing the selection leaves the last
        // value in place.
        fragment.syncSchedule = fragment.scheduleSpinner.getSelectedItem().toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
