/*
 * Rewrites stored data into the names and values used elsewhere in the app. migrateAll runs its
 * conference-table steps and sender-JID normalization on ContactDatabase in a fixed order. The
 * migrate...Names and migrateTransactionFields methods transform a serialized string and return
 * the result. They use literal, case-sensitive substring replacement.
 */
package com.rensario.encchat.migration;

import android.content.Context;

import com.rensario.encchat.app.ContactDatabase;

import java.util.ArrayList;

public class DataMigrator {

    private static DataMigrator instance;
    private Context context;

    private DataMigrator(Context context){
        this.context  = context;
    }

    /**
     * The first context passed is kept. Later calls return the same instance and ignore their
     * context.
     */
    public static DataMigrator getInstance(Context context){
        if(instance == null){
            synchronized (DataMigrator.class){
                instance = new DataMigrator(context);
            }
        }
        return instance;
    }

    private void migrateFirstTable(){
        ArrayList<Conference> listConference = ContactDatabase.getInstance(context).getConferencesWithNames();

        // Reads the conferences together with names and writes their ids back through
        // updateConferenceIds.
        ContactDatabase.getInstance(context).updateConferenceIds(listConference);
    }
    private void migrateSecondTable(){
        ArrayList<Conference> listConference = ContactDatabase.getInstance(context).getConferences();

        ContactDatabase.getInstance(context).updateConferenceAccountIds(listConference);
    }

    public String migrateKeyNames(String dataString){
        // replace changes every occurrence anywhere in the string, in keys and values alike, in
        // the order listed.
        dataString = dataString.replace("ENC_AESMASTERKEY", "masterKey");
        dataString = dataString.replace("aesMasterKeyBackup", "masterKeyForBackup");
        dataString = dataString.replace("userPasswordPlain", "passwordPlain");
        dataString = dataString.replace("salt1", "salt");
        return dataString;
    }

    public void migrateAll(){
        migrateFirstTable();
        // Runs after migrateFirstTable, so getConferences reads rows as updateConferenceIds left
        // them.
        migrateSecondTable();
        // Sender JIDs are normalized last, after both conference steps.
        ContactDatabase.getInstance(context).normalizeSenderJids();
    }
    
    public String migrateTransactionFields(String dataString) {
        dataString = dataString.replace("transaction_method", "transactionMethod");
        dataString = dataString.replace("TRIAL", "ACTIVE");
        // Order matters: "status":"1" becomes "6" before "0" becomes "1". If the two lines were
        // swapped, a "0" would end up as "6".
        dataString = dataString.replace("status\":\"1\"", "status\":\"6\"");
        dataString = dataString.replace("status\":\"0\"", "status\":\"1\"");
        return dataString;
    }
    
	public String migratePublicKeyNames(String dataString) {
		dataString = dataString.replace("pk1_exp", "PUB1_E");
		dataString = dataString.replace("pk1_pri_exp", "PUB1_P");
		dataString = dataString.replace("pk1_mod", "PUB1_N");
		dataString = dataString.replace("pk2_exp", "PUB2_E");
		dataString = dataString.replace("pk2_pri_exp", "PUB2_P");
		dataString = dataString.replace("pk2_mod", "PUB2_N");
		dataString = dataString.replace("pk3_exp", "PUB3_E");
		dataString = dataString.replace("pk3_pri_exp", "PUB3_P");
		dataString = dataString.replace("pk3_mod", "PUB3_N");
        // Also changes "version" inside any other key or value, e.g. "subversion" becomes
        // "subVERSION".
        dataString = dataString.replace("version", "VERSION");
		return dataString;
	}

}
