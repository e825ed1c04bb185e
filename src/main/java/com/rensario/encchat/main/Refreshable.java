/*
 * An object whose display can be redrawn through refresh.
 */
package com.rensario.encchat.main;

public interface Refreshable
{
	public abstract void refresh();
}
