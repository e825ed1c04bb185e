package com.rensario.encchat.main;

import enc.dallas.edition.Edition;
import enc.dallas.edition.Flavor;

// Maps enum ordinals to the case numbers used by the settings switches.
class ProductSwitchMap
{
	static final int[]	$SwitchMap$enc$dallas$edition$Edition	= new int[Edition.values().length];
	static final int[]	$SwitchMap$enc$dallas$edition$Flavor;

	/**
	 * Each constant is set in its own try. A missing enum constant leaves its slot at 0 instead of
	 * failing class loading, and unlisted ordinals stay 0 too.
	 */
	static
	{
		try
		{
			$SwitchMap$enc$dallas$edition$Edition[Edition.PRO.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$enc$dallas$edition$Edition[Edition.LITE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		$SwitchMap$enc$dallas$edition$Flavor = new int[Flavor.values().length];
		try
		{
			$SwitchMap$enc$dallas$edition$Flavor[Flavor.ONE_KRYPTO.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$enc$dallas$edition$Flavor[Flavor.ZIPIT.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
	}

}
