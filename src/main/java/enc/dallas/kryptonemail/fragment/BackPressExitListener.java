/*
 * Counts back key events on a view in the fragment's emptyGroupCount field. It warns with a toast
 * on the second event and finishes the host activity on the fourth.
 */
package enc.dallas.kryptonemail.fragment;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.rensario.encchat.app.R;

class BackPressExitListener implements View.OnKeyListener {

    final ReceiveEmailFragment fragment;

    BackPressExitListener(ReceiveEmailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_BACK) {
            // Count back presses within a short window; exit on the fourth
            fragment.emptyGroupCount++;
            if (fragment.emptyGroupCount == 4) {
                // On the fourth event no reset is posted; the activity closes.
                fragment.getActivity().finish();
            } else {
                if (fragment.emptyGroupCount == 2) {
                    String value = fragment.getResources().getString(R.string.ok_click_back_to_exit);
                    Toast.makeText(fragment.getActivity(), value,
                            Toast.LENGTH_SHORT).show();
                }
                // Each earlier press posts its own 2000 ms reset, so the earliest pending reset
                // zeroes the count two seconds after the first press.
                new Handler().postDelayed(new ResetBackPressRunnable(this), 2000);
            }
            return true;
        }
        return false;
    }

}
