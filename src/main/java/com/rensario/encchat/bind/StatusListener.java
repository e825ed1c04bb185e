package com.rensario.encchat.bind;

/**
 * Receives status updates from BindHelper; the constants are shared key names for status data.
 */
public interface StatusListener {

    String JID = "JID";
    String STATUS = "STATUS";
    String STATUS_UPDATE = "STATUS_UPDATE";
    String RESULT = "RESULT";
    String ERRORMSG = "ERRORMSG";
    String REFID = "REFID";
    String CC = "CC";
    String MC = "MC";
    String JSON = "JSON";
    String MSGID = "MSGID";
    String FS = "FS";
    String SGI = "SGI";
    String FILEID = "FILEID";
    String AESENCRYPTED = "AESENCRYPTED";
    String ENC = "ENC";
    String TIMER = "TIMER";

    String DELETE = "DELETE";

    String FILE_PATH = "FILE_PATH";

    String isNewMsg = "isNewMsg";

    /**
     * BindHelper passes the listener's registration key as status, the source id as statusUpdate,
     * the result code as connected and the JSON as errorMsg.
     */
    void onStatus(String status, int statusUpdate, int connected,
                  String errorMsg);

}
