package enc.dallas.kryptonemail;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list activity that extends FragmentActivity, allowing the use of the support library fragment class.
 */
public abstract class ListBaseActivity extends FragmentActivity {
	
    /**
     * Bound to the creating thread and used to post the focus request after content changes.
     */
    private Handler handler = new Handler();
    
    private ListAdapter adapter;
    ListView listView;
    /**
     * False until the first onContentChanged. After that, each content change rebinds the stored
     * adapter to the newly found ListView.
     */
    private boolean contentSet = false;

    private Runnable focusRunnable = new FocusRunnable(this);
    
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickForwarder(this);
    
    /**
     * Inflates the layout only while no ListView is bound, so repeated calls keep the current
     * content.
     */
    private void ensureContent() {
        if (listView == null) {
        	setContentView(getLayoutId());
        }
    }
    
    protected abstract int getLayoutId();

    /**
    * Get the position of the currently selected list item.
    */
    public int getSelectedPosition() {
        // Throws NullPointerException if called before content is set, because listView is still
        // null.
        return listView.getSelectedItemPosition();
    }
    
    /**
     * Set the currently selected list item to the specified
     * position with the adapter's data
     *
     * @param position
     */
    public void setSelectedPosition(int position){
        listView.setSelection(position);
    }
    
    /**
     * Provide the cursor for the list view.
     */
    public void setListAdapter(ListAdapter adapter) {
        // Content setup and adapter binding happen together under the activity lock.
        synchronized (this) {
            ensureContent();
            this.adapter = adapter;
            listView.setAdapter(adapter);
        }
    }
    
    /**
     * This method will be called when an item in the list is selected.
     * Subclasses should override. Subclasses can call
     * getListView().getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param l The ListView where the click happened
     * @param v The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id The row id of the item that was clicked
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {

    }
    
    public long getSelectedItemId() {
        return listView.getSelectedItemId();
    }
    
    public ListView getListView() {
        ensureContent();
        return listView;
    }
    
    /**
     * Get the ListAdapter associated with this activity's ListView.
     */
    public ListAdapter getListAdapter() {
        return adapter;
    }
    
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The layout must contain android.R.id.list. android.R.id.empty is optional and is shown
        // when the adapter has no items.
        View emptyView = findViewById(android.R.id.empty);
        listView = (ListView) findViewById(android.R.id.list);
        
        if (listView == null) {
            throw new RuntimeException("Your content must have a ListView whose id attribute is " +
            		"'android.R.id.list'");
        }
        
        if (emptyView != null) {
        	listView.setEmptyView(emptyView);
        }
        
        listView.setOnItemClickListener(itemClickListener);
        // Skipped on the first call, when no adapter has been bound yet.
        if (contentSet) {
        	setListAdapter(adapter);
        }
        
        // Posted so the focus request runs after onContentChanged returns.
        handler.post(focusRunnable);
        contentSet = true;
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Content must exist before the base class restores view state, so the ListView can
        // receive its saved state.
        ensureContent();
        super.onRestoreInstanceState(savedInstanceState);
    }
}
