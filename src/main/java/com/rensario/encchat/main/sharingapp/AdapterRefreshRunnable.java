/*
 * Runnable that tells the held chat list adapter its data changed; ChatListAdapter posts it to the
 * UI thread.
 */
package com.rensario.encchat.main.sharingapp;

class AdapterRefreshRunnable implements Runnable {
    final ChatListAdapter adapter;
    
    AdapterRefreshRunnable(ChatListAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
