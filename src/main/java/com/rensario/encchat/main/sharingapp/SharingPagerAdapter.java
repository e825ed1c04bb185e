/*
 * Supplies the two pages of the share screen: position 0 builds a new ChatListFragment, position 1
 * a new ContactsFragment.
 */
package com.rensario.encchat.main.sharingapp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.rensario.encchat.main.MainFragment;

public class SharingPagerAdapter extends FragmentPagerAdapter {
	 
    public SharingPagerAdapter(FragmentManager fm) {
        super(fm);
    }
 
    @Override
    public int getCount() {
        return 2;
    }
 
    @Override
    public Fragment getItem(int position) {
        MainFragment fragment;
         switch (position) {
        case 0:
            fragment = new ChatListFragment();
           
            return fragment;
        case 1:
            fragment = new ContactsFragment();

            return fragment;
       
        }
        // Any other position returns null; a count of 2 keeps the pager from asking for one.
        return null;
    }
 
}
