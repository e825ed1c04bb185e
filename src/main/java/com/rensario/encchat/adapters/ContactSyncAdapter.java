/*
 * Sync adapter for the framework's sync manager, which calls onPerformSync for each account sync
 * on a worker thread owned by AbstractThreadedSyncAdapter.
 */
package com.rensario.encchat.adapters;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public class ContactSyncAdapter extends AbstractThreadedSyncAdapter
{
    private AccountManager accountManager;
    public static final String CONTACT_SYNC_TYPE=
                                                        "com.rensario.encchat.app.SyncContact";

    public ContactSyncAdapter(Context context,
                              boolean autoInitialize)
    {
        super(context,
                autoInitialize);

        // The two-argument constructor also caches the AccountManager for the given context.
        this.accountManager=AccountManager.get(context);
    }

    /**
     * Passes allowParallelSyncs through, so the framework may run syncs for several accounts at
     * once.
     */
    public ContactSyncAdapter(Context context, boolean autoInitialize,
                              boolean allowParallelSyncs)
    {
        super(context,
                autoInitialize,
                allowParallelSyncs);
    }

    @Override
    public void onPerformSync(Account account,
                              Bundle extras, String authority,
                              ContentProviderClient provider,
                              SyncResult syncResult)
    {
        new StringBuilder();
    }
}
