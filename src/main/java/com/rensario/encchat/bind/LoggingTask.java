/*
 * Runs the owner's retryPending on a thread and logs any exception, so it never escapes the
 * thread.
 */
package com.rensario.encchat.bind;

import com.rensario.encchat.util.AppLogger;

class LoggingTask implements Runnable {

   final   BackgroundProcessor task ;

    LoggingTask(final   BackgroundProcessor task)
    {
        this.task =task ;
    }


    @Override
    public void run()
    {
              // Only Exception is caught; an Error still ends the thread uncaught.
              try
              {
                  task.retryPending();
              }
              catch(Exception ex)
              {
                  AppLogger.logError("Bind_background_Processor","thread:e:"+ex);
              }


    }

}
