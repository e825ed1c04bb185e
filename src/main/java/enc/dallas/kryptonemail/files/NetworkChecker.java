/*
 * Holds a Context so callers can ask Validator whether the device is online; isNetworkAvailable
 * gives the same answer as isConnected.
 */
package enc.dallas.kryptonemail.files;

import android.content.Context;

import com.rensario.encchat.app.Validator;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkChecker {

    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public Boolean isConnected() {
        return Validator.isNetworkConnected(context);
    }

    public Boolean isNetworkAvailable() {
        return isConnected();
    }
}
