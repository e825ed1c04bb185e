/*
 * Opens MailFoldersFragment as a new screen from the fragment's activity; the intent carries no
 * extras.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;

class MailFoldersClickListener implements View.OnClickListener {

    final ReceiveEmailFragment fragment;

    MailFoldersClickListener(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(fragment.getActivity(),
                MailFoldersFragment.class);
        fragment.startActivity(intent);
    }

}
