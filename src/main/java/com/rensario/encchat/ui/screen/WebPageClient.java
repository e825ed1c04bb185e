/*
 * Keeps navigation inside the WebView and hides WebViewActivity's loading dialog when a page
 * finishes, fails to load or hits a certificate error.
 */
package com.rensario.encchat.ui.screen;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rensario.encchat.util.AppLogger;

class WebPageClient extends WebViewClient {
    final WebViewActivity activity;

    WebPageClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.activity.loadingDialog.dismissDialog();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        this.activity.loadingDialog.dismissDialog();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading every link in this same view and returning true stops the system from handing
        // the link to an external browser.
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Each certificate error is logged with its handler before the load is cancelled.
        AppLogger.logInfo("SubscriptionWVScreen", "onReceivedSslError:error:" + error + ":" + handler);
        // Pages with an invalid certificate are not loaded
        handler.cancel();
        // The loading dialog is closed here as well, as in onReceivedError, because the page will
        // not load.
        this.activity.loadingDialog.dismissDialog();
    }
}
