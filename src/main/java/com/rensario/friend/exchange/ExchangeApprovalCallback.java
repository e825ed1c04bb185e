/*
 * MessageSender subclass whose send-result handler writes an empty string as the
 * request-from-other value for the jid through DbFacade, then sends the XMPP refresh action as a
 * local broadcast.
 */
package com.rensario.friend.exchange;

import android.content.Context;

import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.MessageSender;

class ExchangeApprovalCallback extends MessageSender {

    final IdentityExchangeManager owner;

    ExchangeApprovalCallback(final IdentityExchangeManager owner, Context context, String text, String jid,
                             int retryType, String action) {
        super(context, text, jid, retryType, action);
        this.owner = owner;
    }

    @Override
    public void onSendResult(int resultType, String jid) {
        // resultType is not checked, so the same steps run whatever the send outcome; the owning
        // manager's context is used, not the one given to the superclass.
        DbFacade.setRequestFromOther(this.owner.context, "", jid);
        LocalBroadcastHelper.getInstance().sendBroadcast(this.owner.context, ChatService.XMPP_REFRESH_ACTION, null);
    }
}
