/*
 * Pager adapter that serves fragments from a list held by reference, so the page count follows
 * that list's size.
 */
package com.rensario.encchat.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter
{
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm,
                                    List<Fragment> fragments)
    {
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position)
    {
        return this.fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
        // recreate the fragments, so edits to the list appear.
        return POSITION_NONE;
    }

    @Override
    public int getCount()
    {
        return this.fragments.size();
    }
}
