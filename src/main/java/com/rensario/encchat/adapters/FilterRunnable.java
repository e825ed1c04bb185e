/*
 * Background half of BaseContactAdapter's non-Filter path. It runs on the serial executor,
 * rebuilds filteredItems from allItems under LOCK, and then posts NotifyRunnable to the Handler of
 * the thread that started filtering.
 */
package com.rensario.encchat.adapters;

import android.os.Handler;
import android.text.TextUtils;

import com.rensario.encchat.model.contact.Contact;

class FilterRunnable implements Runnable
{
    final BaseContactAdapter adapter;
    final String query;
    final Handler handler;

    FilterRunnable(BaseContactAdapter adapter,
                   String query, Handler handler)
    {
        this.adapter=adapter;
        this.query=query;
        this.handler=handler;
    }

    public void run()
    {
        // A null or empty query keeps every contact; otherwise the query is matched as passed,
        // without lowercasing.
        if(TextUtils.isEmpty(query))
        {
            adapter.replaceItems(adapter.filteredItems,
                    adapter.allItems);
        }
        else
        {
            synchronized(BaseContactAdapter.LOCK)
            {
                adapter.filteredItems.clear();

                for(Contact contact : adapter.allItems)
                {
                    if(adapter.matchesFilter(contact,
                            query))
                    {
                        adapter.filteredItems.add(contact);
                    }
                }
            }
        }

        // With no listener nothing is posted, so displayedItems keeps its old contents.
        if(adapter.listener!=null)
        {
            handler.post(new NotifyRunnable(this));
        }
    }
}
