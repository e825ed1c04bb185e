package com.rensario.encchat.entity;

/**
 * interface for determine an entity is hideable or not
 */
public interface Hideable {
	/**
	 * True if the entity counts as hidden; UserProfile always returns false.
	 */
	boolean isHidden();
}
