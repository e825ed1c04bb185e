/*
 * Holds a Context weakly so it can still be collected; getContext returns null after that happens.
 */
package com.rensario.encchat.util;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextRef
{
  private WeakReference<Context> contextRef;

  public ContextRef(Context contextParent)
  {
    this.contextRef = new WeakReference<>(contextParent);
  }

  public Context getContext() {
    return contextRef.get();
  }
}
