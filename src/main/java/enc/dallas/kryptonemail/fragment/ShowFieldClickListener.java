/*
 * Shows the separate CC and BCC tabs, moves focus to CC, hides the combined CC/BCC tab and
 * collapses the To field through setToFieldExpanded(false).
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class ShowFieldClickListener implements View.OnClickListener {
    final ComposeFragment compose;

    ShowFieldClickListener(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onClick(View v) {
        compose.ccTab.setVisibility(View.VISIBLE);
        compose.bccTab.setVisibility(View.VISIBLE);
        compose.ccTab.requestFocus();
        compose.ccBccTab.setVisibility(View.GONE);
        compose.setToFieldExpanded(false);
    }
}
