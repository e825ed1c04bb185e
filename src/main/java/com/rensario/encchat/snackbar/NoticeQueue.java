/*
 * Shows an activity's notices in priority order and drives every step through Handler messages.
 * enqueue adds a notice to pending, MSG_NEXT checks the head, MSG_ENTER attaches the notice and
 * animates it in, and MSG_EXIT cancels a timed notice, which fades it out and moves the queue on.
 * A timed notice stays at the head of pending while it is shown; a notice with duration -1 moves
 * to showing until it is cancelled. getInstance keeps one queue per activity in a static weak map,
 * and reset, unregister and cancelAll clear queues, messages and visible notices.
 */
package com.rensario.encchat.snackbar;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.WeakHashMap;

class NoticeQueue extends Handler implements Comparator<ClickHandler> {
	private static final int MSG_NEXT = 794631;
	private static final int MSG_ENTER = -1040157475;
	private static final int MSG_EXIT = -1040155167;
	/**
	 * The head is the highest priority, because compare reverses integer order.
	 */
	private final Queue<ClickHandler> pending = new PriorityQueue<ClickHandler>(1, this);
	private final Queue<ClickHandler> showing = new LinkedList<ClickHandler>();
	private static LifecycleHook hook;
	/**
	 * Weak keys let an activity's entry go once nothing else holds the activity.
	 */
	private static WeakHashMap<Activity, NoticeQueue> queues;

	private NoticeQueue() {
		// Nothing to do
	}

	/**
	 * Reversed order: compareInts(1, 5) is 1, so priority 5 sorts ahead of 1; equal priorities
	 * give 0.
	 */
	static int compareInts(int lhs, int rhs) {
		if (lhs < rhs) {
			return 1;
		} else if (lhs == rhs) {
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * A new queue also registers the lifecycle hook for that activity's Application.
	 */
	static synchronized NoticeQueue getInstance(Activity activity) {
		if (queues == null) {
			queues = new WeakHashMap<Activity, NoticeQueue>(1);
		}
		NoticeQueue q = queues.get(activity);
		if (q == null) {
			q = new NoticeQueue();
			register(activity);
			queues.put(activity, q);
		}
		return q;
	}

	/**
	 * Resets each queue, which drops its messages and hides its visible notices, then empties the
	 * map.
	 */
	static synchronized void cancelAll() {
		if (queues != null) {
			for (Iterator<NoticeQueue> iterator = queues.values().iterator(); iterator.hasNext();) {
				final NoticeQueue q = iterator.next();
				if (q != null) {
					q.reset();
				}
				iterator.remove();
			}
			queues.clear();
		}
	}

	static void collectReady(Collection<ClickHandler> source, Collection<ClickHandler> ready) {
		for (ClickHandler notice : source) {
			if (notice != null && notice.isShowing()) {
				ready.add(notice);
			}
		}
	}

	/**
	 * The hook is created once, but attach runs for every new queue; below Ice Cream Sandwich
	 * nothing is attached.
	 */
	static void register(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (hook == null) {
				hook = new ActivityLifecycleHook();
			}
			hook.attach(activity.getApplication());
		}
	}

	static synchronized void unregister(Activity activity) {
		if (queues != null) {
			NoticeQueue q = queues.remove(activity);
			if (q != null) {
				q.reset();
			}
		}
	}

	/**
	 * Reached only through cancelNotice, which has already taken the notice out of both queues,
	 * so the call back there does nothing; then the queue advances.
	 */
	private void hideNotice(ClickHandler notice) {
		cancelNotice(notice);
		View noticeView = notice.getView();
		ViewGroup parent = (ViewGroup) noticeView.getParent();
		if (parent != null) { // Still attached to a parent
			notice.outAnimation.setAnimationListener(new FadeOutListener(notice));
			noticeView.clearAnimation();
			noticeView.startAnimation(notice.outAnimation);
		}
		sendMessage(obtainMessage(MSG_NEXT));
	}

	/**
	 * Only the head is checked. If it is not showing and no enter message for it is queued yet,
	 * post one; if it is timed, check again after its duration plus both animation lengths.
	 */
	private void processQueue() {
		if (!pending.isEmpty()) {
			ClickHandler notice = pending.peek();
			// The hasMessages check stops repeated calls, from enqueue and MSG_NEXT, from posting
			// a second enter message for the same head.
			if (!notice.isShowing() && !hasMessages(MSG_ENTER, notice)) {
				Message msg = obtainMessage(MSG_ENTER);
				msg.obj = notice;
				sendMessage(msg);
			} else if (notice.getDuration() != -1) {
				// For example, a duration of 3000 ms with 300 ms animations each is rechecked
				// after 3600 ms.
				sendMessageDelayed(obtainMessage(MSG_NEXT),
						notice.getDuration() + notice.inAnimation.getDuration() + notice.outAnimation.getDuration());
			}
		}
	}

	private void showNotice(ClickHandler notice) {
		View noticeView = notice.getView();
		// The view is attached only once; a notice hidden without removal is reused in place.
		if (noticeView.getParent() == null) {
			ViewGroup internalParent = notice.getParentGroup();
			ViewGroup.LayoutParams layoutParams = notice.getLayoutParams();
			if (internalParent != null) {
				internalParent.addView(noticeView, layoutParams);
			} else {
				notice.getActivity().addContentView(noticeView, layoutParams);
			}
		}
		noticeView.clearAnimation();
		noticeView.startAnimation(notice.inAnimation);
		if (noticeView.getVisibility() != View.VISIBLE) {
			noticeView.setVisibility(View.VISIBLE);
		}
		noticeView.setClickable(false);
		int duration = notice.getDuration();
		// Timed notices stay at the head of pending until MSG_EXIT; indefinite ones move to
		// showing, and the queue advances to the next pending notice.
		if (duration != -1) {
			Message msg = obtainMessage(MSG_EXIT);
			msg.obj = notice;
			sendMessageDelayed(msg, duration);
		} else {
			pending.remove(notice);
			showing.add(notice);
			sendMessage(obtainMessage(MSG_NEXT));
		}
	}

	@Override
	public int compare(ClickHandler lhs, ClickHandler rhs) {
		return compareNotices(lhs, rhs);
	}

	public int compareNotices(ClickHandler lhs, ClickHandler rhs) {
		return compareInts(lhs.priority, rhs.priority);
	}

	/**
	 * Default platform fades are set before processQueue, which reads their durations, and before
	 * showNotice, which starts them.
	 */
	void enqueue(ClickHandler notice) {
		pending.add(notice);
		if (notice.inAnimation == null) {
			notice.inAnimation = AnimationUtils.loadAnimation(notice.getActivity(), android.R.anim.fade_in);
		}
		if (notice.outAnimation == null) {
			notice.outAnimation = AnimationUtils.loadAnimation(notice.getActivity(), android.R.anim.fade_out);
		}
		processQueue();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_NEXT:
			processQueue();
			break;
		case MSG_ENTER:
			showNotice((ClickHandler) msg.obj);
			break;
		case MSG_EXIT:
			cancelNotice((ClickHandler) msg.obj);
			break;
		default:
			super.handleMessage(msg);
		}
	}

	/**
	 * Dismiss all notices and reset internal state
	 */
	void reset() {
		// Without an object, these calls drop every queued message of each kind. The MSG_NEXT
		// messages posted by the hides below then find pending empty and do nothing.
		removeMessages(MSG_NEXT);
		removeMessages(MSG_ENTER);
		removeMessages(MSG_EXIT);
		cancelPending();
		pending.clear();
		showing.clear();
	}

	void cancelNotice(ClickHandler notice) {
		// The membership check turns repeat calls into no-ops, which stops hideNotice's call back
		// here from recursing.
		if (pending.contains(notice) || showing.contains(notice)) {
			removeMessages(MSG_NEXT, notice);
			removeMessages(MSG_ENTER, notice);
			removeMessages(MSG_EXIT, notice);
			pending.remove(notice);
			showing.remove(notice);
			hideNotice(notice);
		}
	}

	/**
	 * Cancels all queued notices that are currently showing
	 */
	void cancelPending() {
		// Notices are collected into a set first, so cancelNotice can remove them from both queues
		// without breaking this loop, and a notice in both queues is cancelled once.
		final Collection<ClickHandler> ready = new HashSet<ClickHandler>();
		collectReady(pending, ready);
		collectReady(showing, ready);
		for (ClickHandler notice : ready) {
			cancelNotice(notice);
		}
	}

}
