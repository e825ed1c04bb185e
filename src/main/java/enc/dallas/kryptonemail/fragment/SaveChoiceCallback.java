/*
 * Acts only on result 1: it logs, saves the draft, shows the saved toast and resets
 * SaveDialog.result to 0; discard and cancel are ignored.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.util.AppLogger;

class SaveChoiceCallback extends ResultCallback {
    final ComposeFragment compose;

    SaveChoiceCallback(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void onResult(int result) {
        if (result == 1) {
            AppLogger.logInfo("SAVE EMAIL", "TRUE");
            compose.saveDraft();
            compose.showSavedToast();
            SaveDialog.result = 0;
        }
    }
}
