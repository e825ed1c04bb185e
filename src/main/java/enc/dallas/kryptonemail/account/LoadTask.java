/*
 * Runs one EmailLoader.loadMessages() pass on whatever thread executes it.
 */
package enc.dallas.kryptonemail.account;

class LoadTask implements Runnable {

    final EmailLoader loader;

    LoadTask(EmailLoader loader) {
        this.loader = loader;
    }


    @Override
    public void run() {
        loader.loadMessages();
    }
}
