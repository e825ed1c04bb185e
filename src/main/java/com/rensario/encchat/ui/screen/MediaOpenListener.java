/*
 * Click handler that opens ProfileViewMedia for the current conference JID, or shows a "no media"
 * toast instead.
 */
package com.rensario.encchat.ui.screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.rensario.encchat.app.R;

class MediaOpenListener implements View.OnClickListener {
    final MUCInfoScreen screen;

    MediaOpenListener(final MUCInfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // Any positive pendingRequests opens the viewer; zero or a negative value shows the toast.
        if(this.screen.pendingRequests > 0) {
            Intent intent = new Intent(this.screen, ProfileViewMedia.class);
            Bundle bundle = new Bundle();
            // The viewer gets the JID under the "JID" extra key, which it must read with the same
            // key.
            bundle.putString("JID", MUCInfoScreen.currentJid);
            intent.putExtras(bundle);
            this.screen.startActivity(intent);
        } else {
            Toast.makeText(this.screen.getApplicationContext(), this.screen.getResources().getString(R.string.profilehome_noneMediafile), Toast.LENGTH_SHORT).show();
        }

    }
}
