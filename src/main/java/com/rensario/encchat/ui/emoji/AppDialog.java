/*
 * Wraps an Android Dialog and, in the style constructor, builds one of several preset button
 * layouts picked by an integer type, wiring each button to a listener object that is handed this
 * wrapper. Every constructor asks for window features before any content view is set, since
 * Android only accepts feature requests at that point. After construction, callers change text,
 * cancelability or layout through thin pass-through methods and then call show.
 */
package com.rensario.encchat.ui.emoji;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rensario.encchat.app.R;
import enc.dallas.krypto.activation.ActivationUtility;

public class AppDialog {
	public static final int TYPE_BUTTON_ONE = 1;
	public static final int TYPE_BUTTON_TWO = 2;
	public static final int TYPE_3 = 3;
	public static final int TYPE_TNC = 4;
	public static final int TYPE_SOTO = 5;
	public static final int TYPE_10 = 10;
	public static final int TYPE_20 = 20;
	public static final int TYPE_30 = 30;
	public static final int TYPE_WEBVIEW_TNC = 40;
	public static final int DEFAULT_STYLE = 0;
	public static final int STYLE_1 = 1;
	public static final int STYLE_2 = 2;

	/**
	 * The wrapped dialog; it is public, so outside code can reach the underlying window directly.
	 */
	public Dialog dialog;
	/**
	 * Stored by setAcceptListener; package-private, so listener classes in this package can read
	 * it.
	 */
	ViewClickHandler acceptListener;
	/**
	 * Stored by setCancelListener; package-private for the same reason as acceptListener.
	 */
	ModeSelectionListener cancelListener;
	/**
	 * Cleared when the web-view terms layout is built; on every other path it keeps its initial
	 * false.
	 */
	public boolean tncAccepted = false;

	public View findViewById(int id) {
		return dialog.findViewById(id);
	}

	public AppDialog(Context c) {
		dialog = new Dialog(c);
		// No content view is set here; setContentLayout can supply one later.
		setNoTitle(true);
	}

	public AppDialog(Context c, int layoutId, boolean createTitle) {
		this.dialog = new Dialog(c);
		// Passing true removes the title bar; this has to happen before setContentView below,
		// because window features cannot be requested once content is set.
		setNoTitle(createTitle);
		dialog.setContentView(layoutId);
	}

	public AppDialog(Context c, int style) {
		this.dialog = new Dialog(c);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Each case first installs a layout and then binds buttons by id, so those ids must exist
		// in that layout. Types without a case, such as TYPE_3 or TYPE_10, leave a title-less
		// dialog with no content view.
		switch (style) {
		case TYPE_BUTTON_ONE:
			dialog.setContentView(R.layout.dialog_button_1);
			dialog.findViewById(R.id.btn_ok).setOnClickListener(
					new ResetModeListener(this));
			break;
		case TYPE_SOTO:
			dialog.setContentView(R.layout.dialog_soto);
			dialog.findViewById(R.id.btn_soto_accept).setOnClickListener(
					new ResetModeAltListener(this));
			break;
		case TYPE_TNC:
			// Once this layout is set, the message view gets LinkMovementMethod so that links in
			// its text respond to taps.
			dialog.setContentView(R.layout.dialog_tnc);
			((TextView) this.dialog.findViewById(R.id.msg_content))
					.setMovementMethod(LinkMovementMethod.getInstance());
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(
					new ModeOneAltListener(this));
			dialog.findViewById(R.id.btn_accept).setOnClickListener(
					new ModeTwoSecondListener(this));
			break;
		case TYPE_BUTTON_TWO:
			dialog.setContentView(R.layout.dialog_button_2);
			dialog.findViewById(R.id.btn_ok).setOnClickListener(
					new ModeOneListener(this));
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(
					new ModeTwoAltListener(this));
			break;
		case TYPE_WEBVIEW_TNC:
			dialog.setContentView(R.layout.dialog_button_webview);
			WebView webview = (WebView) dialog.findViewById(R.id.webView1);

			// JavaScript stays off for the page shown in the web view.
			webview.getSettings().setJavaScriptEnabled(false);
			webview.loadUrl("http://www.vendor.example/tnc.html");
			ActivationUtility activationUtility = new ActivationUtility(c);

			// The terms start unaccepted each time this layout is built.
			tncAccepted = false;

			View btnAccept = dialog.findViewById(R.id.btn_ok);
			CheckBox btnCheckAccept = (CheckBox) dialog
					.findViewById(R.id.accept_tnc);
			// The accept checkbox starts disabled. The page-load client below receives it, and its
			// check listener receives the OK button, so accepting depends on those two objects.
			btnCheckAccept.setEnabled(false);
			btnCheckAccept
					.setOnCheckedChangeListener(new EnableOnCheckListener(
							this, btnAccept));

			webview.setWebViewClient(new WebPageLoadClient(this,
					activationUtility, btnCheckAccept));
			btnAccept.setOnClickListener(new ModeOneThirdListener(this));
			dialog.findViewById(R.id.btn_cancel).setOnClickListener(
					new ModeTwoListener(this));

		default:
			break;
		}
	}

	public void show() {
		dialog.show();
	}

	/**
	 * Text is set only when the current layout has a view with id content; other layouts ignore
	 * the call.
	 */
	public void setContentText(int resourceId) {
		TextView view = (TextView) dialog.findViewById(R.id.content);
		if (view != null) {
			view.setText(resourceId);
		}
	}

	public void setDismissOnClick(View view) {
		view.setOnClickListener(new ItemClickListener(this));
	}

	/**
	 * Like any window feature request, this only takes effect before a content view is set.
	 */
	public void setNoTitle(boolean isNoTitle) {
		if (isNoTitle) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	public void setAcceptListener(ViewClickHandler listener) {
		acceptListener = listener;
	}

	public void setCancelListener(ModeSelectionListener listener) {
		cancelListener = listener;
	}

	public void setContentText(String message) {
		TextView view = (TextView) dialog.findViewById(R.id.content);
		if (view != null) {
			view.setText(message);
		}
	}

	public void setTitle(String title) {
		dialog.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		dialog.setTitle(title);
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
	}

	public void setContentLayout(int contentLayoutId) {
		dialog.setContentView(contentLayoutId);
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}
}
