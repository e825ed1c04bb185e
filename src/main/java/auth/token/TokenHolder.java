/*
 * Holds two auth tokens, a central token and a tenant token, in a lazily created singleton and
 * mirrors both into AppPreferences. Each getter loads a missing token from preferences on first
 * use, getTokenFor picks one token by URL, and renewToken asks the server for fresh tokens only
 * when the caller's token still matches the held one. Every token access synchronizes on one
 * shared lock. Through renewToken, the server request in fetchTokenFromServer runs while that lock
 * is held, so other token reads wait for it.
 */
package auth.token;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.utils.MaintenanceChecker;

import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.ActivationUtility;

import org.json.JSONObject;

/**
 * 单例类, 专门维护用户的令牌数据
 */
public class TokenHolder {

    private static final String TAG = "TokenHolder";

    /**
     * Created on the first getInstance call; that creation synchronizes on the class object, not
     * on lock.
     */
    private static TokenHolder instance;
    private static final Object lock = new Object();

    protected String centralToken, tenant;

    private TokenHolder() {
    }

    public static TokenHolder getInstance() {
        if (instance == null) {
            synchronized (TokenHolder.class) {
                if (instance == null) {
                    instance = new TokenHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps token values out of the log.
     */
    private static String redact(String token) {
        return token == null ? "null" : "<hidden>";
    }

    /**
     * Does nothing when offline, when no account status is stored, or when getBlockPinSatay
     * returns an empty string. On a response without error it updates the status from the JSON,
     * persists it, stores the status's central token and token through setToken, then passes the
     * JSON to MaintenanceChecker.
     */
    private void fetchTokenFromServer() {

        if (!ActivationUtility.isOffline()) {
            AccountStatus status = AccountStatus.loadFromPreferences(KryptoApplication.getInstance());

            if (status != null) {
                String pin = AppPreferences.initInstance(KryptoApplication.getInstance()).getBlockPinSatay();
                if (pin.length() != 0) {
                    try {
                        String jsonString = ServerApi.requestToken(KryptoApplication.getInstance());
                        JsonResultHandler resultHandler = new JsonResultHandler(jsonString);

                        if (!resultHandler.hasError()) {
                            JSONObject jsonObject = resultHandler.getJson();
                            ActivationUtility util = new ActivationUtility(KryptoApplication.getInstance());
                            util.parseAccountInfo(status, jsonObject, 1);
                            AppPreferences.initInstance(KryptoApplication.getInstance()).setActivationStatus(status.toJson());
                            setToken(status.getCentralToken(), status.getToken());
                            MaintenanceChecker checker = new MaintenanceChecker();
                            checker.handleStatusResponse(jsonObject);
                        }
                    } catch (Exception ex) {
                        AppLogger.logError(TAG, "Class(TokenHolder) - Method(getTokenFromServer) - Line(109): Error: " + ex);
                    }
                }
            }
        }
    }

    /**
     * Returns the token for a given url
     */
    public String getTokenFor(String url) {
        synchronized (lock) {
            String token;
            if (url == null) {
                throw new IllegalStateException("Url cannot be null here");
            }

            // For example, a URL containing AppConfig.HOLDER_VALUE_J gets the tenant token, and
            // every other URL gets the central token.
            if (url.contains(AppConfig.HOLDER_VALUE_J)) {

                token = getTenant();
            } else {
                token = getCentralToken();
            }
            return token;
        }
    }

    /**
     * Renew the token for a given url
     */
    public void renewToken(String url, String currentToken) {
        synchronized (lock) {
            String curToken = getTokenFor(url);
            AppLogger.logDebug(TAG, "Class(TokenHolder) - Method(renewToken) - Line(59): requestedToken: " + redact(currentToken) + ", currentlToken: " + redact(curToken));
            // A blank or outdated token is ignored: if another thread has already renewed,
            // curToken differs and no second request is made.
            if (Validator.isNotBlank(currentToken)) {
                if (Validator.equals(currentToken, curToken)) {
                    // Runs with lock held; setToken inside it takes the same lock again, which
                    // Java monitors allow.
                    fetchTokenFromServer();
                }
            }
        }
    }

    /**
     * Clears only memory: the next getter reloads the tokens from preferences, so the stored
     * values survive.
     */
    public void clear() {
        synchronized (lock) {
            centralToken = null;
            tenant = null;
        }
    }


    public void setToken(String central, String tenant) {
        synchronized (lock) {
            AppLogger.logDebug(TAG, "Class(TokenHolder) - Method(setToken) - Line(79): Set Token: Central: " + redact(central) + ", tenant: " + redact(tenant));

            this.centralToken = central;
            this.tenant = tenant;

            // Also written to preferences, so the values set here are the ones the lazy getters
            // reload after clear.
            AppPreferences.initInstance(KryptoApplication.getInstance()).setTokenTenant(this.tenant);
            AppPreferences.initInstance(KryptoApplication.getInstance()).setTokenCentral(this.centralToken);
        }
    }

    public String getCentralToken() {
        synchronized (lock) {
            if (centralToken == null) {
                centralToken = AppPreferences.initInstance(KryptoApplication.getInstance()).getTokenCentral();
            }
            return centralToken;
        }
    }

    public String getTenant() {
        synchronized (lock) {
            if (tenant == null) {
                tenant = AppPreferences.initInstance(KryptoApplication.getInstance()).getTokenTenant();
            }
            return tenant;
        }
    }
}
