package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.AdapterView;

/**
 * An @see AdapterView.OnItemSelectedListener implementation used for
 * spinner view.
 */
class PopOutgoingSpinnerListener implements AdapterView.OnItemSelectedListener {

    final PopOutgoingFragment fragment;

    PopOutgoingSpinnerListener(PopOutgoingFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Both callbacks leave the fragment untouched, so selecting on this spinner changes nothing in
     * the outgoing fragment.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        // On selecting a spinner item
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
