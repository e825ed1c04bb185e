/*
 * On broadcast, it queues a MessageContentLoader for each email pending in
 * ReceiveEmailFragment.PENDING_EMAILS, running up to ten at once on a fresh thread pool.
 */
package enc.dallas.kryptonemail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.fragment.MessageEntry;
import enc.dallas.kryptonemail.fragment.ReceiveEmailFragment;
import enc.dallas.kryptonemail.mailtask.MessageContentLoader;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadHTMLContentReceiver extends BroadcastReceiver {
  public static int loadedCount = 0;
  public static int messagesCount = 0;

  @Override
  public void onReceive(Context context, Intent intent) {
    ExecutorService executor = Executors.newFixedThreadPool(10);
    // Iterates a copy so that changes to the shared list cannot break the loop.
    ArrayList<MessageEntry> copied = new ArrayList<MessageEntry>();
    copied.addAll(ReceiveEmailFragment.PENDING_EMAILS);
    int size = ReceiveEmailFragment.PENDING_EMAILS.size();
    for (MessageEntry email : copied) {
      // Stops queuing once AccountPrefs has no "email" entry.
      if (AccountPrefs.getInstance(context).getEmailMap().get("email") == null) {
        break;
      }
      // Stop when the pending list changed while loading
      if (ReceiveEmailFragment.PENDING_EMAILS.size() != size) {
        break;
      }
      executor.execute(new MessageContentLoader(email.header, email.message, context));
    }
    // shutdown lets the queued loaders finish but accepts no new tasks.
    executor.shutdown();
  }

}
