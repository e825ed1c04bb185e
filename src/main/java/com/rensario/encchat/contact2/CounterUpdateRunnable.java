/*
 * Reloads the sync fragment's contacts at most once per second and counts skipped calls in
 * syncState; with reset true it zeroes both fields and reloads with -1.
 */
package com.rensario.encchat.contact2;

class CounterUpdateRunnable implements Runnable {

  CounterUpdateRunnable(
      SyncContactsFragment s,
      boolean r,
      long n) {

    this.fragment = s;
    this.reset = r;
    this.now = n;

  }

  public void run() {

    if (reset) {

      fragment.syncState = 0;
      fragment.lastRefreshMillis = 0;
      fragment.reloadContacts(-1);

    } else {

      // Refresh only if more than one second after
      // last refresh time.
      long nextRefreshMillis = fragment.lastRefreshMillis + 1000;
      // now is taken when the runnable is built: with lastRefreshMillis at 5000, now 5800 only
      // increments syncState, while now 6200 reloads and stores 6200.
      if (nextRefreshMillis < now) {

        fragment.lastRefreshMillis = now;
        fragment.reloadContacts(fragment.syncState);

      } else {
        fragment.syncState ++;
      }

    }

  }

  final SyncContactsFragment fragment;
  final boolean reset;
  final long now;

}
