/*
 * Shows a short toast saying a file could not be attached; the compose object itself serves as the
 * toast's Context.
 */
package enc.dallas.kryptonemail.fragment;

import android.widget.Toast;

import com.rensario.encchat.app.R;

class AttachErrorToast implements Runnable {

    final ComposeFragment compose;

    AttachErrorToast(ComposeFragment compose) {
        this.compose = compose;
    }

    @Override
    public void run() {
        Toast.makeText(compose,
                compose.getResources().getString(R.string.email_unable_to_attach_file),
                Toast.LENGTH_SHORT).show();
    }
}
