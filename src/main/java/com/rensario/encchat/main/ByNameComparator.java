/*
 * Orders MediaTags by their artist string, using String.compareTo. compare delegates to
 * compareItems. When either tag or either artist is null, the result is 0, so the pair counts as
 * equal.
 */
package com.rensario.encchat.main;

import java.util.Comparator;

import com.rensario.encchat.model2.MediaTags;

class ByNameComparator implements Comparator<MediaTags>
{
	final SettingsFragment owner;

	ByNameComparator(final SettingsFragment ownerIn)
	{
		super();
		this.owner = ownerIn;
	}

	public int compareItems(final MediaTags o1, final MediaTags o2)
	{
		if (o1 == null || o2 == null)
			return 0;

		if (o1.getArtist() == null || o2.getArtist() == null)
			return 0;

		return o1.getArtist().compareTo(o2.getArtist());
	}

	@Override
	public int compare(final MediaTags o1, final MediaTags o2)
	{
		return compareItems(o1, o2);
	}

}
