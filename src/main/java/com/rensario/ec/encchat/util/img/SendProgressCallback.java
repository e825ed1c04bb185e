/*
 * Turns send progress and final results into status codes on ImgSendToFriendHelper.
 * SendToFriendResponseListener fills the width, height and quality fields before calling
 * onProgress or onEnd; only those two methods act, and the other callbacks do nothing.
 */
package com.rensario.ec.encchat.util.img;

import com.rensario.encchat.util.AppLogger;

class SendProgressCallback extends ImageLoadCallback {
    final ImgSendToFriendHelper helper;

    SendProgressCallback(ImgSendToFriendHelper imgsendtofriendhelper) {
        super();
        helper = imgsendtofriendhelper;
    }

    @Override
    public void onImageLoadFailed(String errorDetails) {
    }

    @Override
    public void onImageLoaded(String refId) {
    }

    @Override
    public void onImageCancelled(String data) {
    }

    @Override
    public void onBegin(String message) {

    }

    @Override
    public void onProgress(String message) {


        // width and height hold the currentCount and maxLength copied from a ProcessUpdate
        // message, stored here as the helper's sent and fail counts before status 503 is set.
        helper.sentCount = width;
        helper.failCount = height;
        helper.setStatus(503, null);


    }

    @Override
    public void onEnd(String message) {
        AppLogger.logInfo("ImgSendToFriendHelder", "ProcessEnd:" + message
                + ":" + quality);
        // quality carries the message's statusCode: 201 sets status 604, 200 stores lastRefId as
        // the pending ref id and sets status 504, and any other value changes nothing.
        switch (quality) {
            case 201:
                helper.setStatus(604, null);
                break;

            case 200:
                AppLogger.logInfo("ImgSendToFriendHelper", "eee1:" + helper);
                helper.pendingRefId = lastRefId;
                AppLogger.logInfo("ImgSendToFriendHelper", "eee2");
                helper.setStatus(504, null);
                AppLogger.logInfo("ImgSendToFriendHelper", "eee3");

                AppLogger.logInfo("ImgSendToFriendHelper", "eee4");

                break;
        }

    }


}
