/*
 * Deletes old email messages using the timeout of the account whose id is the last account id.
 * Nothing happens when that id is zero or less or when no account is returned. Any exception is
 * printed and swallowed, so the thread running this is not ended by it.
 */
package com.rensario.encchat.app;

import enc.dallas.kryptonemail.model.AccountConfig;

class MailboxCleanupRunnable implements Runnable {
    final MainActivity activity;

    MailboxCleanupRunnable(MainActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        try {
            int count = activity.emailRepository.getLastAccountId();
            if (count > 0) {
                AccountConfig accountConfig = activity.emailRepository.getAccount(count);
                if (accountConfig != null) {
                    int timeout = accountConfig.getTimeout();
                    // The value passed is one less than the account timeout, so a timeout of 7
                    // gives 6.
                    activity.emailRepository.deleteMessagesOlderThan(timeout - 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
