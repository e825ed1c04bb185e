/*
 * Runs one service notification off the binder thread: BindHelper.onMessageReceived first, then
 * notifyListeners with the same type, result code and JSON.
 */
package com.rensario.encchat.bind;

class NotifyTask implements  Runnable {

    final BindCallback owner;

    final   int type ;
    final   int resultCode ;
    final   String json ;

    NotifyTask(final BindCallback owner, final int type, final int resultCode, final String json)
    {
        this.owner=owner ;
        this.type=type ;
        this.resultCode=resultCode;
        this.json=json;
    }

    @Override
    public void run()
    {

				owner.owner.onMessageReceived(type, resultCode, json);

				owner.owner.notifyListeners(type, resultCode, json);
			

    }

}
