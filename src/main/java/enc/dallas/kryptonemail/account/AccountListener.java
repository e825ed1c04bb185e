/*
 * Two callbacks, each handed a single AccountEvent; implementers decide how they differ.
 */
package enc.dallas.kryptonemail.account;

public interface AccountListener {

    public void onAccountEvent(AccountEvent event);
    
    public void onAccountUpdate(AccountEvent event);
}
