/*
 * Default no-op callback, so EmailDeleteDialog can call perform before any setCallback replaces
 * it.
 */
package enc.dallas.kryptonemail.fragment;

class EmptyDialogCallback extends AbstractAction {
	final EmailDeleteDialog owner;

	EmptyDialogCallback(EmailDeleteDialog owner) {
		this.owner = owner;
	}

	@Override
	public void perform() {
		// nothing
	}
}
