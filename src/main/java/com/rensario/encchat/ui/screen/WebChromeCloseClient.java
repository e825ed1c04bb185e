/*
 * Finishes WebViewActivity when the page's script asks to close its window, logging the request
 * first, so window.close() in the page leaves the screen.
 */
package com.rensario.encchat.ui.screen;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rensario.encchat.util.AppLogger;

class WebChromeCloseClient extends WebChromeClient {
    final WebViewActivity activity;

    WebChromeCloseClient(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        AppLogger.logInfo("WebViewActivity", "Window trying to close:" + window);
        this.activity.finish();
    }
}
