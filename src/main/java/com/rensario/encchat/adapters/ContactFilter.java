/*
 * Framework Filter that BaseContactAdapter uses when filtering is enabled; performFiltering runs
 * on the Filter's worker thread and publishResults on the UI thread.
 */
package com.rensario.encchat.adapters;

import android.widget.Filter;

import com.rensario.encchat.model.contact.Contact;

import java.util.ArrayList;

class ContactFilter extends Filter
{
    final BaseContactAdapter adapter;

    ContactFilter(BaseContactAdapter adapter)
    {
        this.adapter=adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence filterText)
    {
        FilterResults rc=new FilterResults();

        // A null or empty query keeps every contact, copied from allItems.
        if(filterText==null||(filterText.length()==0))
        {
            adapter.replaceItems(adapter.filteredItems,
                    adapter.allItems);
        }
        else
        {
            synchronized(BaseContactAdapter.LOCK)
            {
                adapter.filteredItems.clear();

                String target=filterText.toString();

                for(int x=0; x<adapter.allItems.size(); ++x)
                {
                    Contact contact=adapter.allItems.get(x);
                    if(adapter.matchesFilter(contact,
                            target))
                    {
                        adapter.filteredItems.add(contact);
                    }
                }
            }
        }

        rc.count=adapter.filteredItems.size();
        // values refers to the adapter's own filteredItems list, not a copy, and publishResults
        // reads it after filtering has finished.
        rc.values=adapter.filteredItems;
        return rc;
    }

    @Override
    protected void publishResults(CharSequence charSequence,
                                  FilterResults filterResults)
    {
        // Copies into displayedItems under LOCK before notifying, so getCount and getView see the
        // new subset when the listener refreshes.
        adapter.replaceItems(adapter.displayedItems,
                (ArrayList<Contact>)filterResults.values);

        if(adapter.listener!=null)
            adapter.listener.onDataChanged();
    }
}
