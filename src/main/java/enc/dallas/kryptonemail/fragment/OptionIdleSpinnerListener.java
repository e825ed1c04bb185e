/*
 * Selection listener whose two callbacks are both empty, so choosing an item or losing the
 * selection changes nothing in the OptionFragment it holds.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.AdapterView;

class OptionIdleSpinnerListener implements AdapterView.OnItemSelectedListener {

    final OptionFragment fragment;

    OptionIdleSpinnerListener(OptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int pos, long id) {
        // On selecting a spinner item
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
