/*
 * Keeps a master list of contacts and a displayed subset that list views read, and filters by
 * contact number in one of two ways. With filtering enabled it runs ContactFilter through the
 * framework Filter. Otherwise FilterRunnable runs on a serial background executor and posts
 * NotifyRunnable back to the caller's thread. Both paths rebuild filteredItems from allItems, copy
 * the result into displayedItems under the static LOCK, and then call the data-change listener,
 * which by default refreshes this adapter.
 */
package com.rensario.encchat.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.model.contact.Contact;

import java.util.ArrayList;

public class BaseContactAdapter extends ArrayAdapter implements Filterable
{
    public BaseContactAdapter(Context context,
                              int resource)
    {
        super(context.getApplicationContext(),
                resource);
        this.context=context.getApplicationContext();
        inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listener=new DataChangeNotifier(this);
    }

    /**
     * Static, so one lock is shared by every contact adapter instance rather than one per adapter.
     */
    protected static final Object LOCK=new Object();
    protected LayoutInflater inflater=null;
    protected ArrayList<Contact> allItems=new ArrayList<Contact>();
    protected ArrayList<Contact> displayedItems=new ArrayList<Contact>();
    ArrayList<Contact> filteredItems=new ArrayList<Contact>();
    protected String filterText="";
    protected boolean filterEnabled=false;

    /**
     * Only the number is lowercased and the filter is compared as given, so "ann" matches a number
     * "Ann.B" but "ANN" does not. setFilterText lowercases the text it stores.
     */
    protected boolean matchesFilter(Contact contact,
                                    String filter)
    {
        return contact.getNumber().toLowerCase().contains(filter);
    }

    protected OnDataChangedListener listener;
    protected Context context;

    private void filterAsync(String filterText)
    {
        // The Handler is created on the calling thread, so applyFilter must run on a thread with a
        // Looper; NotifyRunnable is later posted here.
        Handler handler=new Handler();
        BackgroundExecutor.submitSerial(new FilterRunnable(this,
                filterText,
                handler));
    }

    public int getAllItemCount()
    {
        return allItems.size();
    }

    public Contact getDisplayedItem(int pos)
    {
        synchronized(LOCK)
        {
            return displayedItems.get(pos);
        }
    }

    /**
     * A null listener also stops the background path from updating displayedItems, because
     * NotifyRunnable is posted only when a listener exists.
     */
    public void setListener(OnDataChangedListener listener)
    {
        this.listener=listener;
    }

    public void applyFilter(String filterText)
    {
        if(filterText==null)
            filterText="";

        if(filterEnabled)
        {
            getFilter().filter(filterText);
        }
        else
        {
            filterAsync(filterText);
        }
    }

    /**
     * Changes only allItems; nothing new is shown until applyFilter or reapplyFilter copies the
     * result into displayedItems.
     */
    public void setAllItems(ArrayList<Contact> newItems)
    {
        replaceItems(allItems,
                newItems);
    }

    protected void replaceItems(ArrayList<Contact> destItems,
                                ArrayList<Contact> srcItems)
    {
        synchronized(LOCK)
        {
            destItems.clear();
            destItems.addAll(srcItems);
        }
    }

    public void setFilterEnabled(boolean enabled)
    {
        this.filterEnabled=enabled;
    }

    /**
     * Counts starred contacts across allItems, ignoring the current filter.
     */
    public int getCheckedCount()
    {
        synchronized(LOCK)
        {
            int rc=0;

            for(Contact contact : allItems)
            {
                if(contact.isStarred())
                    rc++;
            }

            return rc;
        }
    }

    public void setFilterText(String text)
    {
        filterText=text==null?"":text.toLowerCase();
    }

    public ArrayList<Contact> getCheckedItems()
    {
        synchronized(LOCK)
        {
            ArrayList<Contact> rc=new ArrayList<Contact>();

            for(Contact contact : allItems)
            {
                if(contact.isStarred())
                    rc.add(contact);
            }

            return rc;
        }
    }

    public void reapplyFilter()
    {
        applyFilter(filterText);
    }

    @Override
    public int getCount()
    {
        return displayedItems.size();
    }

    @Override
    public Filter getFilter()
    {
        return new ContactFilter(this);
    }

    @Override
    public Object getItem(int i)
    {
        return getDisplayedItem(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public boolean isEmpty()
    {
        return displayedItems.isEmpty();
    }
}
