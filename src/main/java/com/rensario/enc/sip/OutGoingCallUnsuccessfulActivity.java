/*
 * Screen shown after an outgoing call fails, offering retry, message or cancel. onCreate picks up
 * the call controller that CallManager still holds to fill in the peer's number and jid, then
 * calls onCallRejected and onCallAccepted on it. Retry relaunches OutGoingCallActivity with the
 * same extras that screen reads, and message opens the conversation. Message and cancel always
 * close this screen; retry closes it only when it redials.
 */
package com.rensario.enc.sip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.conversation.ConversationActivity_v3;

public class OutGoingCallUnsuccessfulActivity extends com.actionbarsherlock.app.SherlockFragmentActivity implements View.OnClickListener {
	/**
	 * Request code for the conversation; this screen finishes right after starting it and handles
	 * no result.
	 */
	private static final int conversationRequestCode = 90;
	private Button retryButton, messageButton, cancelButton;
	private TextView friendNameText;
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions;
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoader;
	private CircleImageView avatarImage;
	private String jid = "";
	private String displayName = "";
	private OutgoingCallController call;
	private CallManager callManager;

	private void bindViews() {
		messageButton = (Button) findViewById(R.id.btn_msg);
		retryButton = (Button) findViewById(R.id.btn_retry);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		friendNameText = (TextView) findViewById(R.id.txtFriendName);
		avatarImage = (CircleImageView) findViewById(R.id.imgUnCallAvatar);
		messageButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Passes the JID and NameCaller extras that OutGoingCallActivity.startCall reads; displayName
	 * holds the contact's number taken in onCreate.
	 */
	private void redialCall() {
		Context contextActivity = getApplicationContext();
		Intent startCallIntent = new Intent(contextActivity, OutGoingCallActivity.class);
		// add flags to allow non-activity classes to launch an activity.
		startCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startCallIntent.putExtra("JID", jid);
		startCallIntent.putExtra("CheckCall", "OutGoingCall");
		startCallIntent.putExtra("NameCaller", displayName);
		contextActivity.startActivity(startCallIntent);
		finish();
	}

	/**
	 * Opens the chat with this peer, setting OfflineManager's long delay before this screen
	 * finishes.
	 */
	private void openConversation() {
		Context contextActivity = getApplicationContext();
		Intent intent = new Intent(contextActivity, ConversationActivity_v3.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		Bundle bundle = new Bundle();
		bundle.putString("JID", jid);
		bundle.putString("DISPLAY_NAME", displayName);
		intent.putExtras(bundle);
		OfflineManager.setLongDelay();
		startActivityForResult(intent, conversationRequestCode);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg:
			openConversation();
			break;
		case R.id.btn_retry:

			ContextRef callContext = new ContextRef(this);
			// Redials only when checkCanCall returns false; on true this screen stays open.
			if (!CallManager.getInstance(this).checkCanCall(callContext, jid)) {
				redialCall();
			}
			break;
		case R.id.btn_cancel:
			finish();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.layout_out_call_unsuccessful);
		bindViews();
		// When CallManager holds no call, jid and displayName stay empty and the caller image is
		// loaded for an empty jid.
		call = (OutgoingCallController) CallManager.getInstance(this).getListener();
		if (call != null) {
			friendNameText.setText(call.getContact().getNumber());
			jid = call.getJid();
			displayName = call.getContact().getNumber();
			call.onCallRejected();
			call.onCallAccepted();
		}
		callManager = CallManager.getInstance(getApplicationContext());
		callManager.loadCallerImage(this, jid, avatarImage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		OfflineManager.getInstance(this).onActivityEnd();

	}

}
