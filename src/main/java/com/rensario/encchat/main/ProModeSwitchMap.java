package com.rensario.encchat.main;

import enc.dallas.edition.EditionType;

// Maps edition ordinals to the case numbers used by the pager adapter's switch.
class ProModeSwitchMap
{
	static final int[] $SwitchMap$enc$dallas$edition$Edition = new int[EditionType.values().length];

	/**
	 * Each edition is set separately, so a missing constant leaves its slot at 0 rather than
	 * stopping class loading.
	 */
	static
	{
		try
		{
			$SwitchMap$enc$dallas$edition$Edition[EditionType.PRO.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$enc$dallas$edition$Edition[EditionType.LITE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
	}

}
