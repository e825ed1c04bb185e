/*
 * Supplies the pages of a settings pager, and the page count depends on the edition. PRO gives 3
 * pages: SettingsFragment, GlobalSettingsFragment and QRCodeSettingFragment. LITE gives 2:
 * SettingsFragment and QRCodeSettingFragment. Any other edition is also counted as 3. A position
 * past case 2 returns null.
 */
package com.rensario.encchat.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import enc.dallas.edition.AppEdition;
import enc.dallas.kryptonemail.fragment.GlobalSettingsFragment;
import enc.dallas.qrcode.QRCodeSettingFragment;

public class ChatPagerAdapter extends FragmentPagerAdapter
{

	public ChatPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public int getCount()
	{
		// Example: LITE returns 2, so the pager never asks for position 2.
		switch (AppEdition.getEdition())
		{
			case PRO:
			{
				return 3;
			}

			case LITE:
			{
				return 2;
			}
		}
		return 3;
	}

	@Override
	public Fragment getItem(int position)
	{
		switch (position)
		{
			case 0:

				return new SettingsFragment();

			case 1:
			{
				switch (AppEdition.getEdition())
				{
					case PRO:
					{
						return new GlobalSettingsFragment();
					}
					case LITE:
					{
						return new QRCodeSettingFragment();
					}
				}
			}

			case 2:
			{
				return new QRCodeSettingFragment();
			}

		}

		return null;

	}

}
