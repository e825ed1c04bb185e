/*
 * Posted by ListBaseActivity.onContentChanged so that its list view is reported as having a
 * focusable view.
 */
package enc.dallas.kryptonemail;

class FocusRunnable implements Runnable {
    final ListBaseActivity activity;

    FocusRunnable(ListBaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listView.focusableViewAvailable(activity.listView);
    }
}
