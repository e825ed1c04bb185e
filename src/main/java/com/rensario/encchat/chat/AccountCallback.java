/*
 * Completes an account replacement: once AccountManager reports that an older account of this
 * app's type was removed, run adds the new account with its password, hands its name and type back
 * to the owning ContactProcessor as the authenticator result and turns on automatic contact sync
 * for it. Errors while reading the removal result are logged by kind, and the new account is then
 * not added.
 */
package com.rensario.encchat.chat;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.rensario.encchat.util.AppLogger;

import java.io.IOException;

class AccountCallback implements AccountManagerCallback<Boolean> {

    final ContactProcessor owner;
    final AccountManager manager;
    final Account account;
    final String password;

    AccountCallback(ContactProcessor owner, AccountManager manager, Account account, String password) {
        this.owner = owner;
        this.manager = manager;
        this.account = account;
        this.password = password;
    }

    @Override
    public void run(AccountManagerFuture<Boolean> future) {
        // getResult blocks until the removal finishes. A false result, or a false return from
        // addAccountExplicitly (which happens when the account already exists), leaves everything
        // unchanged.
        try {
            // Invoked once the previous account has been removed.
            if (future.getResult()) {
                // Create and save the updated account into the Accounts Manager.
                if (manager.addAccountExplicitly(account, password, null)) {
                    Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    owner.setAccountAuthenticatorResult(result);

                    // Automatic contacts sync is switched on only on the success path, so an
                    // account that was not added never gets it.
                    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                }
            }
        } catch (OperationCanceledException exception) {
            AppLogger.logError("ContactProcessor_operation", exception.getMessage());
        } catch (AuthenticatorException exception) {
            AppLogger.logError("ContactProcessor_authentication", exception.getMessage());
        } catch (IOException exception) {
            AppLogger.logError("ContactProcessor_IO", exception.getMessage());
        }
    }
}
