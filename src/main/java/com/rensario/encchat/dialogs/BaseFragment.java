/*
 * Empty subclass of SherlockDialogFragment that adds nothing of its own.
 */
package com.rensario.encchat.dialogs;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class BaseFragment extends SherlockDialogFragment {

}
