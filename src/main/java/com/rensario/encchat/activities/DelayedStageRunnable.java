/*
 * Runnable that calls applyOptionResult on ProfileRegistrationActivity with the stage fixed at
 * construction. Any exception from that call is swallowed.
 */
package com.rensario.encchat.activities;

class DelayedStageRunnable implements Runnable
{
    final ProfileRegistrationActivity activity;

    final int stage;

    DelayedStageRunnable(ProfileRegistrationActivity activity, int stage)
    {
        this.activity = activity;
        this.stage = stage;
    }

    @Override
    public void run()
    {
        try
        {
            activity.applyOptionResult(stage);
        }
        catch (Exception e)
        {

        }

    }
}
