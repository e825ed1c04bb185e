/*
 * Passes the send result from BinarySmsSender back to the owning SmsSender. After the superclass
 * handler runs, a true flag calls onComplete and a false flag calls onFail.
 */
package com.rensario.encchat.smslogic;

class SmsSendCallback extends BinarySmsSender
{
    final SmsSender sender;

    SmsSendCallback(SmsSender sender)
    {
        super();
        this.sender = sender;
    }

    @Override
    public void onSendFailure(boolean success)
    {
        super.onSendFailure(success);
        if (success)
        {
            this.sender.onComplete();
        }
        else
        {
            this.sender.onFail();
        }
    }
}
