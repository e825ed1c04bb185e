/*
 * Click handler on the compose screen that opens the group selection screen with mode extra 11. It
 * switches the offline manager to its long delay just before the launch.
 */
package com.rensario.encchat.activities;

import android.content.Intent;
import android.view.View;

import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.ui.screen.GroupSelection;

class GroupSelectionClickListener implements View.OnClickListener {
	
	private final ChattingCompose owner;
	
	GroupSelectionClickListener(ChattingCompose owner){
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent(this.owner.getApplicationContext(),
				GroupSelection.class);
		intent.putExtra("mode",
				11);
		OfflineManager.setLongDelay();
		this.owner.startActivity(intent);
		
	}
	
}
