package com.rensario.encchat.chat;

import android.content.Context;
import android.os.Bundle;

import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.conversation.ConversationActivity_v3;

/**
 * Tells the open conversation with a peer to refresh its list, so a media message whose sending
 * gave up shows its state.
 */
public class ChatNotifier {

	public void notifyPeer(Context context, String peer) {
		Bundle bundle = new Bundle();
		bundle.putString("JID", peer);
		LocalBroadcastHelper.getInstance().sendBroadcast(context, ConversationActivity_v3.XMPP_REFRESH_LIST_ACTION, bundle);
	}
}
