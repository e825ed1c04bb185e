/*
 * A queue task that sends one chat message as SMS. enqueue puts it on the shared
 * SingleThreadQueue. run then encrypts the text's "ct" field when the mode is ENCRYPTED, stops
 * with onFail if that yields null, and otherwise hands the text to SmsSendCallback.
 * SmsSendCallback reports back through onComplete or onFail. The constructor normalises the number
 * and derives the message reference that the send uses.
 */
package com.rensario.encchat.smslogic;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.queue.QueueTask;
import com.rensario.encchat.queue.SingleThreadQueue;

public class SmsSender implements QueueTask
{
    /**
     * Held through ContextRef. Once the context is no longer available, run does nothing and does
     * not call onFail either.
     */
    private ContextRef contextHolder;
    private SmsMode mode;
    private String text;
    private String recipient;
    private String msisdn;
    private long sequence = 0;
    /**
     * The reference number passed to the send, derived from sequence in the constructor.
     */
    private int messageRef = 0;
    private String keyRingId;

    public SmsSender(Context context, SmsMode mode, String text, String recipient, String msisdn, long sequence, String keyRingId)
    {
        this.contextHolder = new ContextRef(context);
        this.mode = mode;
        this.text = text;
        this.recipient = recipient;
        this.msisdn = msisdn;
        this.sequence = sequence;
        this.keyRingId = keyRingId;
        // msisdn must be non-null. A missing "+" is added, so "123" becomes "+123".
        if (this.msisdn.startsWith("+") == false)
        {
            this.msisdn = "+" + msisdn;
        }

        try
        {
            // Values above 65535 wrap around: 70000 gives 70000 % 65535 = 4465, while 65535 itself
            // stays 65535.
            if (this.sequence > 65535)
            {
                this.messageRef = (int) (this.sequence % 65535L);
            }
            else
            {
                this.messageRef = (int) this.sequence;
            }
        }
        catch (Exception e)
        {
            AppLogger.logError("SmsSender", "const:e:" + e);
            this.messageRef = AppUtils.randomCode();
        }
    }

    public String getRecipient()
    {
        return this.recipient;
    }

    public void enqueue()
    {
        SingleThreadQueue.getInstance().enqueue(this);
    }

    @Override
    public void run()
    {
        Context context = contextHolder.getContext();
        if (context != null)
        {

            boolean encryptedSms = true;
            // With PLAIN the flag is false, so convertToSmsFormat returns the text unchanged.
            switch (mode)
            {
                case ENCRYPTED:
                    encryptedSms = true;
                    break;

                case PLAIN:
                    encryptedSms = false;
                    break;
            }
            // The text field is overwritten, so after this point it holds the encrypted form that
            // is sent.
            this.text = SmsHelper.convertToSmsFormat(context, text, encryptedSms, keyRingId);
            // A null text means encryption failed: nothing is sent.
            if (this.text == null)
            {
                onFail();
                return;
            }
            new SmsSendCallback(this).send(context, msisdn, text, recipient, messageRef);
        }
    }

    @Override
    public String getTaskId()
    {
        return null;
    }

    @Override
    public void onComplete()
    {

    }

    @Override
    public void onFail()
    {

    }

}
