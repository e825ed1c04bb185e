/*
 * Opens ComposeFragment as a new screen from the fragment, built on the contextHelper's context,
 * with no extras attached to the intent.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;

class ComposeClickListener implements View.OnClickListener {

    final ReceiveEmailFragment fragment;

    ComposeClickListener(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent emailCompose = new Intent(fragment.contextHelper.getContext(),
                ComposeFragment.class);
        fragment.startActivity(emailCompose);
    }

}
