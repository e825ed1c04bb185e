/*
 * Turns countdown messages into the timed-out flag and an on-screen notice. Each message carries
 * SUCCESS and, while time remains, VALUE with the seconds left as text. A running countdown shows
 * or updates one notice reading the timer text followed by that number, while a SUCCESS of false
 * marks the countdown as over.
 */
package com.rensario.encchat.contact2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rensario.encchat.app.R;
import com.devspark.appmsg.AppMsg;

/**
 * Display count down on screen.
 */
class CountdownHandler extends Handler {
  
  CountdownHandler(VerificationPhoneFragment s) {

    super();
    this.fragment = s;
    
  }

  public void handleMessage(Message msg) {

    if(fragment.getActivity() != null) {
      
      Bundle bundle = msg.getData();
      boolean bSuccess = bundle.getBoolean("SUCCESS");
      String time = bundle.getString("VALUE");
      
      if(bSuccess) {
        
        // VALUE "1" keeps timedOut false and shows the notice, while "0" sets it true so nothing
        // is shown; a missing VALUE leaves the flag as it was.
        if(time != null) {
          
          int value = Integer.parseInt(time);
          if (value > 0) {
            fragment.timedOut = false;
          } else {
            fragment.timedOut = true;
          }
          
        }
        
      } else {
        
        if (fragment.getSherlockActivity() == null) {
          return;
        }
        
        fragment.timedOut = true;
        
      }
   
      if(!fragment.timedOut) {
        
        AppMsg.Style h = new AppMsg.Style(
              Color.WHITE,
              R.color.confirm);
        
        String msg2Show = fragment.activity.getResources().getString(R.string.verify_timer);
        StringBuilder message = new StringBuilder ();
        message.append(msg2Show).append(time);
        
        // The notice is created once and kept on the fragment; later ticks only replace its text,
        // and tapping it goes to DialogButtonClickListener.
        if (fragment.errorDialog == null) {
          
          fragment.errorDialog = AppMsg.makeText(
              fragment.hostActivity,
              message.toString(),
              h);
          fragment.errorDialog.getView().setOnClickListener(
              new DialogButtonClickListener(
                  fragment,
                  fragment.errorDialog));
          fragment.errorDialog.setParent(
              R.layout.layout_verification_code);
          fragment.errorDialog.show();
          
        } else {
          fragment.errorDialog.setText(message.toString());
        }
        
      }
      
    }
    
  }
  
  final VerificationPhoneFragment fragment;

}
