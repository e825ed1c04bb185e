/*
 * Mutable boolean holder that starts true and prints as "true" or "false".
 */
package com.rensario.encchat.codec;

class BooleanFlag
{
	public boolean	enabled	= true;

	public BooleanFlag()
	{
	}

	@Override
	public String toString()
	{
		return "" + enabled;
	}
}
