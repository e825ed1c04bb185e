/*
 * MainFragment subclass with no members of its own. It inherits all of its behavior unchanged.
 */
package com.rensario.encchat.main;

public class DefaultFragment extends MainFragment
{
  
}
