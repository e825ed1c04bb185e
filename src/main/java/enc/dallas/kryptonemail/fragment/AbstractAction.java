/*
 * Base type for an operation that runs through its single perform method.
 */
package enc.dallas.kryptonemail.fragment;

abstract class AbstractAction {
    public abstract void perform();
}
