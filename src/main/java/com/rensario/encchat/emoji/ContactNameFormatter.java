package com.rensario.encchat.emoji;

import android.content.Context;

/**
 * The emoticon text formatter (ChatContext) under the name the contact, profile and list screens
 * use.
 */
public class ContactNameFormatter extends ChatContext
{
    public ContactNameFormatter(Context context)
    {
        super(context);
    }
}
