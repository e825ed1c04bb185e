/*
 * Empty subclass of the ActionBarSherlock fragment base class that adds no members.
 */
package com.rensario.encchat.main;

public class ActionBarBaseActivity extends com.actionbarsherlock.app.SherlockFragment
{
  
}
