/*
 * ListBaseActivity.onContentChanged sets this on its ListView. Each item click is passed on to
 * onListItemClick, so subclasses handle clicks by overriding that method.
 */
package enc.dallas.kryptonemail;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ItemClickForwarder implements AdapterView.OnItemClickListener {
    final ListBaseActivity activity;

    ItemClickForwarder(ListBaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        activity.onListItemClick((ListView)parent, v, position, id);
    }
}
