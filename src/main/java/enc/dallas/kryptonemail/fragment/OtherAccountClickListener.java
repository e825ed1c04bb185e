/*
 * Opens PopIncomingFragment for a result with request code 1 from the stored AccountTypeFragment,
 * then records an Email / Sign Up / Other tracking event.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;

class OtherAccountClickListener implements View.OnClickListener {
    final AccountTypeFragment fragment;

    OtherAccountClickListener(AccountTypeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(this.fragment, PopIncomingFragment.class);
        this.fragment.startActivityForResult(i, 1);
        fragment.tracker.trackEvent("Email", "Sign Up", "Other");
    }
}
