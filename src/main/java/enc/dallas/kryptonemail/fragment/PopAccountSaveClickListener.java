/*
 * On click, builds a DeleteAccountFragment for the option fragment's accountId and shows its
 * delete confirmation; nothing else happens here.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class PopAccountSaveClickListener implements View.OnClickListener {

    final PopAccountOptionFragment fragment;

    PopAccountSaveClickListener(PopAccountOptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DeleteAccountFragment deleteAccount = new DeleteAccountFragment
                (fragment, fragment.accountId);
        deleteAccount.showDeleteConfirm();
    }

}
