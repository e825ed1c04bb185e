/*
 * Spinner listener for OptionFragment whose two callbacks are empty, so selecting or clearing an
 * item does nothing here.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.AdapterView;

class OptionSpinnerListener implements AdapterView.OnItemSelectedListener 
{
  final OptionFragment fragment;

  OptionSpinnerListener(OptionFragment fragment)
  {
     this.fragment = fragment;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
