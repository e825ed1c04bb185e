/*
 * Runs once per scheduled tick on the Timer thread, counting the fragment's secondsRemaining down
 * and reporting each value to the countdown handler as a message.
 */
package com.rensario.encchat.contact2;

import android.os.Bundle;
import android.os.Message;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

  CountdownTask(VerificationPhoneFragment s) {

    super();
    this.fragment = s;

  }

  @Override
  public void run() {

    Message message = new Message();

    Bundle bundle = new Bundle();
    boolean timeLeft = false;

    // Starting from 60, the first tick sends "59"; once the count reaches 0, the next tick sends
    // SUCCESS false and cancels the timer, which ends the ticks.
    if (fragment.secondsRemaining > 0) {

      fragment.secondsRemaining = fragment.secondsRemaining - 1;
      timeLeft = true;

      bundle = new Bundle();
      bundle.putBoolean("SUCCESS", timeLeft);
      bundle.putString("VALUE", Integer.toString(fragment.secondsRemaining));
      message.setData(bundle);
      fragment.timerHandler.sendMessage(message);

    } else {
      
      Bundle timeUpBundle = new Bundle();
      timeUpBundle.putBoolean("SUCCESS", false);
      message.setData(timeUpBundle);
      fragment.timerHandler.sendMessage(message);
      fragment.timer.cancel();

    }

  }

  final VerificationPhoneFragment fragment;

}
