/*
 * Closes the folder option dialog when focus changes and the popup frame itself is no longer
 * focused, checking the frame rather than the hasFocus argument.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.RelativeLayout;

class FolderOptionFocusListener implements View.OnFocusChangeListener {
	final FolderOptionDialog dialog;
	final RelativeLayout layout;
	FolderOptionFocusListener(FolderOptionDialog dialog, RelativeLayout layout) {
		this.dialog = dialog;
		this.layout = layout;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!this.layout.isFocused()) {
			dialog.dismiss();
		}
	}
}
