/*
 * Puts a message's HTML into the detail fragment's WebView as UTF-8 text with no base URL, then
 * sets overlay scroll bars and a transparent background. WebView calls must run on the UI thread.
 */
package enc.dallas.kryptonemail.fragment;

import android.graphics.Color;
import android.webkit.WebView;

class WebContentLoadRunnable implements Runnable {
	final MessageDetailFragment fragment;
	final String html;
	WebContentLoadRunnable(MessageDetailFragment fragment, String html) {
		this.fragment = fragment;
		this.html = html;
	}
	@Override
	public void run() {
		this.fragment.webView.loadDataWithBaseURL(null, this.html, "text/html", "UTF-8", null);
		this.fragment.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.fragment.webView.setBackgroundColor(Color.TRANSPARENT);
	}
}
