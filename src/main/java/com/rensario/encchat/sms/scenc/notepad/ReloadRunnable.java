/*
 * Starts a fresh NotesLoadTask for the fragment of the finished delete; an AsyncTask instance can
 * run only once, so each reload needs a new one.
 */
package com.rensario.encchat.sms.scenc.notepad;

class ReloadRunnable implements Runnable {
    final NoteDeleter deleteTask;

    ReloadRunnable( final NoteDeleter task ) {
        deleteTask = task;
    }

    @Override
    public void run() {
        NotesLoadTask task = new NotesLoadTask( deleteTask.fragment );
        task.execute();
    }
}
