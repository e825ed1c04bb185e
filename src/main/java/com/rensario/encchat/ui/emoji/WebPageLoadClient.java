/*
 * Web view client that, once a page finishes loading, marks the owning AppDialog's tncAccepted as
 * true and enables the given checkbox, but only when ActivationUtility reports a network
 * connection.
 */
package com.rensario.encchat.ui.emoji;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import com.rensario.encchat.util.AppLogger;
import enc.dallas.krypto.activation.ActivationUtility;

class WebPageLoadClient extends WebViewClient {
    final AppDialog owner;
    final ActivationUtility activation;
    final CheckBox checkBox;

    WebPageLoadClient(AppDialog owner, ActivationUtility activation, CheckBox checkBox) {
        this.owner = owner;
        this.activation = activation;
        this.checkBox = checkBox;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Without a network connection nothing changes, so the checkbox keeps its previous enabled
        // state and tncAccepted keeps its old value.
        if (activation.isNetworkAvailable()) {
            owner.tncAccepted = true;
            AppLogger.logDebug("CustomDialog", "load web completed ");
            checkBox.setEnabled(true);
        }
    }
}
