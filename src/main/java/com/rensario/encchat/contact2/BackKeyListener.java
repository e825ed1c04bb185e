/*
 * Handles the back key on the verification view: when the key is released it stops the countdown
 * display, closes the current activity and opens the verification screen again for profile
 * verification.
 */
package com.rensario.encchat.contact2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.rensario.encchat.activities.VerificationActivity;
import com.rensario.encchat.app.OfflineManager;

/**
 * Back key listener.
 */
class BackKeyListener implements View.OnKeyListener {

  BackKeyListener(VerificationPhoneFragment s) {

    super();
    this.fragment = s;

  }

  public boolean onKey(View view, int keyCode, KeyEvent event) {

    boolean handled = false;

    // Only the release of the back key is acted on; the key-down and every other key return false,
    // so the view's default handling still runs.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

      Message message = new Message();
      Bundle bundle = new Bundle();
      bundle.putBoolean("SUCCESS", false);
      message.setData(bundle);
      fragment.timerHandler.sendMessage(message);

      fragment.getActivity().finish();

      Intent intent = new Intent(fragment.getActivity(), VerificationActivity.class);
      intent.putExtra("Action", "Action.ACTION_PROFILE_VERIFICATION_PHONE");
      OfflineManager.setLongDelay();
      fragment.startActivity(intent);

      handled = true;

    }

    return handled;

  }

  final VerificationPhoneFragment fragment;

}
