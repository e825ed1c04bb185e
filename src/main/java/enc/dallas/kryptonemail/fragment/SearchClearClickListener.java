/*
 * Empties the search field; a TextWatcher on it, such as SearchTextWatcher, then sees the empty
 * text and reacts.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {

    final ReceiveEmailFragment fragment;

    SearchClearClickListener(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.filterEditText.setText("");
    }

}
