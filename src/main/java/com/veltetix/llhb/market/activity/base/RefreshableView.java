/*
 * Pull-to-refresh built on a vertical LinearLayout. The constructor inserts a header TextView as
 * child 0, so the wrapped list sits at index 1. onInterceptTouchEvent takes over a downward drag
 * only when the list cannot scroll further up. onTouchEvent then sizes the header to half the drag
 * and moves through the pull, release, refreshing and done states. A refresh ends only when the
 * owner calls finishRefreshing, which stores the time under a per-id preference key that the
 * header shows.
 */
package com.veltetix.llhb.market.activity.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新：包住一个列表（布局里的第一个子控件）。列表在顶端时向下拉，顶部出现提示头；
 * 拉过 60dp 松手即调用 PullToRefreshListener.onRefresh，刷新完成后调用 finishRefreshing 收起提示头。
 * setOnRefreshListener 的 id 区分各页面的“上次更新”时间。
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	/**
	 * Key prefix with the id appended, e.g. id 3 gives refreshable_view_updated_at3.
	 */
	private static final String UPDATED_AT = "refreshable_view_updated_at";
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_DONE = 3;

	private TextView header;
	private PullToRefreshListener listener;
	private SharedPreferences preferences;
	/**
	 * Stays -1 until setOnRefreshListener is called, so views with no id share the key ending in
	 * -1.
	 */
	private int id = -1;
	private int status = STATUS_DONE;
	private int threshold;
	private int touchSlop;
	private float downY;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// 60dp in pixels. At density 2.0 this is 120px of header, which takes 240px of finger
		// travel because of the halving below.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		// Minimum downward travel before a drag is intercepted, so small jitters still reach the
		// list.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(View.GONE);
		// Inserted at index 0 with zero height; showHeader sets the real height from the drag.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		this.listener = listener;
		this.id = id;
	}

	/** 刷新完成：记下时间，收起提示头 */
	public void finishRefreshing() {
		status = STATUS_DONE;
		preferences.edit().putLong(UPDATED_AT + id, System.currentTimeMillis()).commit();
		header.setVisibility(View.GONE);
	}

	private boolean isContentAtTop() {
		// With no list child the content counts as at the top; canScrollVertically(-1) turns false
		// once the list cannot scroll up any further.
		return getChildCount() < 2 || !getChildAt(1).canScrollVertically(-1);
	}

	private void showHeader(int height) {
		String text;
		if (status == STATUS_REFRESHING) {
			text = "正在刷新…";
		} else if (status == STATUS_RELEASE_TO_REFRESH) {
			text = "释放立即刷新";
		} else {
			text = "下拉可以刷新";
		}
		// A value of -1 means finishRefreshing has not yet stored a time for this id.
		long updatedAt = preferences.getLong(UPDATED_AT + id, -1);
		text += "\n" + (updatedAt < 0 ? "暂未更新过"
				: "上次更新于" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(updatedAt)));
		header.setText(text);
		header.getLayoutParams().height = height;
		header.setVisibility(View.VISIBLE);
		header.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 列表在顶端且向下拉时，由本控件接管
			if (status != STATUS_REFRESHING && ev.getY() - downY > touchSlop && isContentAtTop()) {
				// Returning true sends the rest of this gesture to onTouchEvent; downY is still
				// the DOWN position, so the header measures from the start of the touch.
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, moves are consumed without changing the header; in the done state
			// with the list not at the top, they are swallowed as well.
			if (status == STATUS_REFRESHING || (status == STATUS_DONE && !isContentAtTop())) {
				return true;
			}
			// 阻尼：手指移动的一半
			int distance = (int) (ev.getY() - downY) / 2;
			// Dragging back to or above the start point cancels the pull and hides the header.
			if (distance <= 0) {
				status = STATUS_DONE;
				header.setVisibility(View.GONE);
			} else {
				status = distance >= threshold ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
				showHeader(distance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a pull past the threshold starts a refresh. The header then stays at threshold
			// height until finishRefreshing is called, even when there is no listener.
			if (status == STATUS_RELEASE_TO_REFRESH) {
				status = STATUS_REFRESHING;
				showHeader(threshold);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (status == STATUS_PULL_TO_REFRESH) {
				status = STATUS_DONE;
				header.setVisibility(View.GONE);
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
