/*
 * Activity that finishes as soon as it is created, so starting it leaves no screen open.
 */
package com.rensario.encchat.main;

import android.app.Activity;
import android.os.Bundle;

public class ShutdownActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        finish();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

}
