/*
 * Dialog fragment for choosing a conversation's self-destruct timer from six rows: off, 30 s, or
 * 1, 3, 5 or 10 minutes. The saved timer is a string of seconds, which indexFromSeconds turns into
 * a row index to place the check mark. Each row's listener calls showSelection, which stores
 * selectedIndex and shows that row's mark. TimerDoneListener turns selectedIndex back into seconds
 * with secondsFromIndex and saves it, while TimerCancelListener only dismisses. Settings come
 * either from the two-argument constructor or, after recreation, from onCreate reading the stored
 * arguments.
 */
package com.rensario.encchat.ui.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.encchat.analytics.AnalyticsTracker;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;

@SuppressLint("ValidFragment")
public class TimerDialog extends DialogFragment {

	public final static String TAG = "TimerDialog";

	View opacityView;
	View root;
	/**
	 * Set by setListener or, after recreation, taken from the activity if it implements the
	 * interface. It may stay null, which TimerDoneListener checks for.
	 */
	TimerAppliedListener listener;
	CheckBox allCheckBox;
	AppPreferences settings;
	Button doneButton;
	RelativeLayout offItem, item30s, item1m, item3m, item5m, item10m;
	ImageView checkOff, check30s, check1n, check3m, check5m, check10m;
	/**
	 * Saved preference values read at creation. Either may be null, which onCreateView treats as
	 * off and unchecked.
	 */
	String savedTimer;
	Boolean savedAutoApply;
	AnalyticsTracker analytics;
	/**
	 * The row index from 0 to 5 that is currently checked; only showSelection changes it.
	 */
	int selectedIndex;
	/**
	 * Conversation id, also kept in the arguments under JID.
	 */
	String jid;

	/**
	 * Turns a row index into seconds, so 3 gives 180. Any index outside 1 to 5, including 0 for
	 * off, gives 0.
	 */
	static int secondsFromIndex(int index) {
		switch (index) {
		case 1:
			return 30;
		case 2:
			return 60;
		case 3:
			return 180;
		case 4:
			return 300;
		case 5:
			return 600;
		}
		return 0;
	}

	/**
	 * The reverse of secondsFromIndex, so 300 gives 4. A value not in the list, such as 45, gives
	 * 0, so an unknown saved timer shows as off.
	 */
	static int indexFromSeconds(int seconds) {
		switch (seconds) {
		case 30:
			return 1;
		case 60:
			return 2;
		case 180:
			return 3;
		case 300:
			return 4;
		case 600:
			return 5;
		}
		return 0;
	}

	/**
	 * Used when the system recreates the fragment; onCreate then fills the fields from the
	 * arguments.
	 */
	public TimerDialog() {

	}

	/**
	 * Needs the row views found in onCreateView, so it must run after them.
	 */
	private void bindItemListeners() {
		offItem.setOnClickListener(new TimerOffListener(this));
		item30s.setOnClickListener(new Timer30sListener(this));
		item1m.setOnClickListener(new Timer1mListener(this));
		item3m.setOnClickListener(new Timer3mListener(this));
		item5m.setOnClickListener(new Timer5mListener(this));
		item10m.setOnClickListener(new Timer10mListener(this));
	}

	/**
	 * Indices 0 to 5 each leave exactly one check mark visible. Any other index still sets
	 * selectedIndex but leaves the marks unchanged, and Done would then save no timer.
	 */
	final void showSelection(int index) {
		selectedIndex = index;
		switch (index) {
		case 0:
			checkOff.setVisibility(View.VISIBLE);
			check30s.setVisibility(View.GONE);
			check1n.setVisibility(View.GONE);
			check3m.setVisibility(View.GONE);
			check5m.setVisibility(View.GONE);
			check10m.setVisibility(View.GONE);
			break;
		case 1:
			checkOff.setVisibility(View.GONE);
			check30s.setVisibility(View.VISIBLE);
			check1n.setVisibility(View.GONE);
			check3m.setVisibility(View.GONE);
			check5m.setVisibility(View.GONE);
			check10m.setVisibility(View.GONE);
			break;
		case 2:
			checkOff.setVisibility(View.GONE);
			check30s.setVisibility(View.GONE);
			check1n.setVisibility(View.VISIBLE);
			check3m.setVisibility(View.GONE);
			check5m.setVisibility(View.GONE);
			check10m.setVisibility(View.GONE);
			break;
		case 3:
			checkOff.setVisibility(View.GONE);
			check30s.setVisibility(View.GONE);
			check1n.setVisibility(View.GONE);
			check3m.setVisibility(View.VISIBLE);
			check5m.setVisibility(View.GONE);
			check10m.setVisibility(View.GONE);
			break;
		case 4:
			checkOff.setVisibility(View.GONE);
			check30s.setVisibility(View.GONE);
			check1n.setVisibility(View.GONE);
			check3m.setVisibility(View.GONE);
			check5m.setVisibility(View.VISIBLE);
			check10m.setVisibility(View.GONE);
			break;
		case 5:
			checkOff.setVisibility(View.GONE);
			check30s.setVisibility(View.GONE);
			check1n.setVisibility(View.GONE);
			check3m.setVisibility(View.GONE);
			check5m.setVisibility(View.GONE);
			check10m.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setListener(TimerAppliedListener listener) {
		this.listener = listener;
	}

	/**
	 * Loads the saved timer and apply-all flag. The conversation id is kept in the arguments too,
	 * so a dialog the system recreates through the no-argument constructor loads them in onCreate.
	 */
	public TimerDialog(Context c, String jid) {
		this.jid = jid;
		Bundle args = new Bundle();
		args.putString("JID", jid);
		setArguments(args);
		settings = AppPreferences.initInstance(c);
		savedTimer = settings.getTimeSelfDestruct();
		savedAutoApply = settings.isApplyAllSelfDestruct();
		analytics = new AnalyticsTracker(c);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set here, before the dialog is built, for the no-title flag and theme
		// to apply.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeCustomDialog2);
		// Recreated by the system (after a rotation) through the no-argument constructor.
		if (settings == null && getArguments() != null) {
			jid = getArguments().getString("JID");
			settings = AppPreferences.initInstance(getActivity());
			savedTimer = settings.getTimeSelfDestruct();
			savedAutoApply = settings.isApplyAllSelfDestruct();
			analytics = new AnalyticsTracker(getActivity());
			// An activity that implements TimerAppliedListener replaces the listener lost in
			// recreation; otherwise Done finishes without a callback.
			if (getActivity() instanceof TimerAppliedListener) {
				listener = (TimerAppliedListener) getActivity();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.timer_view, null);
		opacityView = root.findViewById(R.id.opacityview);
		doneButton = (Button) root.findViewById(R.id.btn_timer_done);
		offItem = (RelativeLayout) root.findViewById(R.id.timer_item_0);
		item30s = (RelativeLayout) root.findViewById(R.id.timer_item_1);
		item1m = (RelativeLayout) root.findViewById(R.id.timer_item_2);
		item3m = (RelativeLayout) root.findViewById(R.id.timer_item_3);
		item5m = (RelativeLayout) root.findViewById(R.id.timer_item_4);
		item10m = (RelativeLayout) root.findViewById(R.id.timer_item_5);
		checkOff = (ImageView) root.findViewById(R.id.checker_0);
		check30s = (ImageView) root.findViewById(R.id.checker_1);
		check1n = (ImageView) root.findViewById(R.id.checker_2);
		check3m = (ImageView) root.findViewById(R.id.checker_3);
		check5m = (ImageView) root.findViewById(R.id.checker_4);
		check10m = (ImageView) root.findViewById(R.id.checker_5);
		allCheckBox = (CheckBox) root.findViewById(R.id.all);
		// ColorDrawable 0x000000 has zero alpha, so the window background is fully transparent and
		// the layout's opacity view is the visible backdrop.
		getDialog().getWindow()
				.setBackgroundDrawable(new ColorDrawable(0x000000));
		// A saved string such as "180" becomes index 3, and null becomes index 0.
		showSelection(savedTimer == null ? 0 : indexFromSeconds(Integer
				.parseInt(savedTimer)));
		// A null saved flag counts as unchecked.
		allCheckBox.setChecked(savedAutoApply != null && savedAutoApply);
		bindItemListeners();
		doneButton.setOnClickListener(new TimerDoneListener(this));
		opacityView.setOnClickListener(new TimerCancelListener(this));
		return root;
	}

}
