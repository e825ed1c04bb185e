/*
 * Queue task for a profile image whose run only reports completion through a log line, falling
 * back to onFail if that throws.
 */
package com.rensario.encchat.queue;

import com.rensario.encchat.util.AppLogger;

public class ProfileImageQueueTask implements QueueTask {

    private String imageId = null;
    private String taskId = null;

    public ProfileImageQueueTask(String imageId) {
        this.imageId = imageId;
        // For imageId "abc" created at 1500 ms, the id is "QLPI:1500_abc".
        this.taskId = "QLPI" + ":" + System.currentTimeMillis() + "_" + imageId;
    }

    @Override
    public void onComplete() {
        AppLogger.logInfo("QueueLoadProfileImage", "processComplete:" + taskId);
    }

    @Override
    public void onFail() {
        AppLogger.logInfo("QueueLoadProfileImage", "porcessFail:" + taskId);
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public void run() {
        try {
            onComplete();
        } catch (Exception exp) {
            onFail();
        }
    }
}
