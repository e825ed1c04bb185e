/*
 * Runnable that tells the chat compose screen's contact adapter its data changed, so the list
 * redraws.
 */
package com.rensario.encchat.activities;

class AdapterRefresher implements Runnable {
	
	private final ChattingCompose owner;

	AdapterRefresher(ChattingCompose owner){
		this.owner = owner;
	}

	@Override
	public void run() {		
		this.owner.contactAdapter.notifyDataSetChanged();	
	}
	
	
}
