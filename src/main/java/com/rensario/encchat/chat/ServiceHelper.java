/*
 * Provides a static init that takes a Context and does nothing.
 */
package com.rensario.encchat.chat;

import android.content.Context;

public  class ServiceHelper {

public static void init(Context context){
}
}
