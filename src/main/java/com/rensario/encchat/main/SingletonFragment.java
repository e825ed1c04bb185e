/*
 * Holds one shared instance of this MainFragment subclass. getInstance is synchronized, creates
 * the instance on its first call and returns the same object afterwards.
 */
package com.rensario.encchat.main;


public class SingletonFragment extends MainFragment 
{
  public static SingletonFragment instance;
  
  public synchronized static SingletonFragment getInstance()
  {
    if(instance == null)
    {
      instance = new SingletonFragment();
    }
    
    return instance;
  }
  
}
