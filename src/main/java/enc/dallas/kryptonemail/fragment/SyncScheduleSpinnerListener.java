/*
 * Stores in OptionFragment.syncSchedule the text of the value at the selected spinner index, so
 * syncScheduleValues must be ordered like the spinner items.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.AdapterView;

class SyncScheduleSpinnerListener implements AdapterView.OnItemSelectedListener {

    final OptionFragment fragment;

    SyncScheduleSpinnerListener(OptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        // On selecting a spinner item
        fragment.syncSchedule = String.valueOf(fragment.syncScheduleValues.get(pos));
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
