/*
 * Keeps the phone-entry screen in step with the country spinner. On each selection it shows the
 * country's dialing code with a leading plus and stores that code in the app through
 * setCountryCode.
 */
package com.rensario.encchat.contact2;

import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.app.ActivityTracker;

class CountrySelectListener
implements AdapterView.OnItemSelectedListener
{
    final PhoneNumberEntryFragment owner;

    CountrySelectListener(PhoneNumberEntryFragment fragment)
    {
        owner = fragment;
    }

    public void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        String countryName = owner.countryNames.get(position).toString();
        // The spinner's adapter is built from countryNames, so position indexes the same list; a
        // lookup giving 44 is shown as +44.
        owner.countryCodeView.setText(new StringBuilder("+").append(ActivityTracker.getCountryDialingCode(owner.countryNames.get(position).toString())));
        owner.setCountryCode(countryName);
    }

    /**
     * Nothing changes when the selection clears, so the last code stays shown.
     */
    public void onNothingSelected(AdapterView parent)
    {
    }
}
