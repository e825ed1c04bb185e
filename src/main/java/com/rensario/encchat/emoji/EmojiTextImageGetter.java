/*
 * Looks up a drawable resource named by an HTML image source and shrinks it to 65 percent of its
 * natural size, so emoji sit inline with formatted text.
 */
package com.rensario.encchat.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.rensario.encchat.util.AppLogger;

class EmojiTextImageGetter implements Html.ImageGetter
{
    final Context context;
    final ContactNameFormatter owner;
    EmojiTextImageGetter(ContactNameFormatter formatter, Context c) {owner = formatter; context = c;}

    public Drawable getDrawable(String source)
    {
        Drawable drawable = null;
        try
        {
            // An unknown name gives id 0, so getDrawable throws and the catch logs the error and
            // returns null.
            int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
            drawable = context.getResources().getDrawable(id);
            double factor = 0.65;
            // Bounds set the drawn size; for example a 40 by 40 image becomes 26 by 26, since the
            // int cast truncates.
            drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * factor), (int) (drawable.getIntrinsicHeight() * factor));
        }
        catch(Exception e)
        {
            AppLogger.logError("EmojiParser", "getDrawable:"+source+":"+e);
            drawable = null;
        }

        return drawable;
    }
}
