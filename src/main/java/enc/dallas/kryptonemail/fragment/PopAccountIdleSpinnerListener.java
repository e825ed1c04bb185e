/*
 * Selection listener with both callbacks empty, so picking an item or losing the selection leaves
 * the held PopAccountOptionFragment unchanged.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.AdapterView;

class PopAccountIdleSpinnerListener implements AdapterView.OnItemSelectedListener {

    final PopAccountOptionFragment fragment;

    PopAccountIdleSpinnerListener(PopAccountOptionFragment fragment){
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
