package enc.dallas.kryptonemail.fragment;

import android.os.AsyncTask;

import java.util.List;

import enc.dallas.kryptonemail.model.MessageHeader;

class LoadEmailsTask extends AsyncTask<IndexPair, Void, List<MessageHeader>> {

    private int page = 0;
    final ReceiveEmailFragment fragment;

    public LoadEmailsTask(ReceiveEmailFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }


    /**
     * Loads the emails of the given range from the database on background.
     *
     * @return list of loaded emails.
     */
    protected List<MessageHeader> loadEmails(IndexPair indexPair) {
        // The pair is read reversed: the second value is the start and the first is the end.
        int start = indexPair.getSecond();
        int end = indexPair.getFirst();
        return fragment.emailDatabase.getFolderMessagesPage(fragment.accountId, fragment.folderName, start, end, fragment.sortMode);
    }

    /**
     * Method should be used to inform the UI from the task results.
     *
     * @param emails List of loaded emails.
     */
    protected void showEmails(List<MessageHeader> emails) {
        fragment.renderEmails(emails, page);
        fragment.emailListAdapter.notifyDataSetChanged();
        // Counts finished tasks. The database load stays pending until the count equals
        // totalEmailCount, for example 3 of 3.
        fragment.loadedEmailCount++;
        if (fragment.loadedEmailCount == fragment.totalEmailCount) {
            fragment.isDbLoadPending = false;
        }
    }


    @Override
    @SuppressWarnings({"unchecked", "varargs"})
    protected List<MessageHeader> doInBackground(IndexPair... params) {
        // Only the first pair is loaded; any further parameters are ignored.
        return loadEmails(params[0]);
    }


    @Override
    protected void onPostExecute(List<MessageHeader> emails) {
        // Runs on the UI thread, so the adapter and fragment counters are updated there.
        showEmails(emails);
    }

}
