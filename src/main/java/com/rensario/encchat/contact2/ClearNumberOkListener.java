/*
 * Handles the OK button of the wrong-code dialog shown by verifyCode by emptying the code input so
 * the user can type again.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;

/**
 * Clear text if click ok button.
 */
class ClearNumberOkListener implements 
    DialogInterface.OnClickListener {
  
  ClearNumberOkListener(VerificationPhoneFragment s) {
    this.fragment = s;
  }
  
  public void onClick(
      DialogInterface dialog, int which) {
    fragment.mobileNumberInput.setText("");
  }
  
  final VerificationPhoneFragment fragment;
  
}
