/*
 * Pager adapter for the emoji panel. It reports two pages but builds a view only for position 0,
 * where an EmojiSelectorHelper connects the emoji grid to the listener. Each page object is the
 * page view itself, which is why isViewFromObject compares by identity.
 */
package com.rensario.encchat.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;

public class EmojiPagerAdapter extends PagerAdapter
{
    Activity activity;
    OnEmojiSelectedListener listener;

    public EmojiPagerAdapter(Activity activity,
                             OnEmojiSelectedListener listener)
    {
        this.activity=activity;
        this.listener=listener;
    }

    @Override
    public int getCount()
    {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view,
                                    Object o)
    {
        return (view==o);
    }

    @Override
    public Object instantiateItem(ViewGroup container,
                                  int position)
    {
        View rc=null;

        // Any position other than 0 returns null and adds no view to the pager.
        switch (position)
        {
            case 0:
                rc=activity.getLayoutInflater().inflate(
                        R.layout.emoji_view,
                        null);

                // A failure while setting up the selector is logged, and the page view is still
                // added to the pager.
                try
                {
                    new EmojiSelectorHelper(this,
                            activity,
                            rc.findViewById(R.id.emojiView));
                }
                catch(Exception e)
                {
                    AppLogger.logError("ConversationActivity",
                            "emojiSelectorHelper:e:"+e);
                }

                ((ViewPager)container).addView(rc);
                break;
        }

        return rc;
    }

    /**
     * Removes the view that instantiateItem returned for that page.
     */
    @Override
    public void destroyItem(View container,
                            int position,
                            Object object)
    {
        ((ViewPager)container).removeView((View)object);
    }
}
