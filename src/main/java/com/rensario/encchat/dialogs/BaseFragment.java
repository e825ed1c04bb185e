package com.rensario.encchat.dialogs;

import com.actionbarsherlock.a.h;

/**
 * Declares no members of its own; everything comes from h.
 */
public class BaseFragment extends h {

}
