/*
 * Runs its owner's updateReadTime with the owner's keyringId from a separate thread.
 */
package com.rensario.encchat.app.timedelete;

class ReadTimeTask implements Runnable{
    final TimedDeleteLogic owner;

    ReadTimeTask(TimedDeleteLogic m){
        owner = m;
    }
    @Override
    public void run(){
        owner.updateReadTime(owner.keyringId);
    }
}
