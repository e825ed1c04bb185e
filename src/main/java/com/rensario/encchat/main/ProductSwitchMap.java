/*
 * Both tables start all zero. An enum constant whose ordinal is never assigned stays 0, which
 * matches no case. Each assignment has its own try, so a NoSuchFieldError from one missing
 * constant leaves only that slot at 0. PRO and ONE_KRYPTO map to 1, and LITE and ZIPIT map to 2.
 */
package com.rensario.encchat.main;

import enc.dallas.edition.EditionType;
import enc.dallas.edition.ProductType;

// Maps enum ordinals to the case numbers used by the settings switches.
class ProductSwitchMap
{
	static final int[]	$SwitchMap$enc$dallas$edition$Edition	= new int[EditionType.values().length];
	static final int[]	$SwitchMap$enc$dallas$edition$Flavor;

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
		// Sized by ProductType.values(), independently of the edition table above it.
		$SwitchMap$enc$dallas$edition$Flavor = new int[ProductType.values().length];
		try
		{
			$SwitchMap$enc$dallas$edition$Flavor[ProductType.ONE_KRYPTO.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$enc$dallas$edition$Flavor[ProductType.ZIPIT.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
	}

}
