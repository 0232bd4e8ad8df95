/*
 * Checks pull-to-refresh on RefreshableView hosting a ListView inside a plain Activity. pull()
 * sends a synthetic down, stepwise moves and an up, then idles the main looper so posted header
 * changes run. The listener counts onRefresh calls in a field, and the header is read as the
 * view's first child once setup has run.
 */
package com.veltetix.llhb.market.activity.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshableViewTest {
	private int refreshes;

	private static void pull(View view, float toY) {
		// Every event shares one timestamp. Moves advance 20 px at a time from y 30 so the view
		// sees a gradual drag, and a final move lands exactly on toY before the up.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (float y = 30; y < toY; y += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullPastTheThresholdRefreshesAndFinishingHidesTheHeader() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RefreshableView refreshable = new RefreshableView(activity, null);
		refreshable.addView(new ListView(activity));
		activity.setContentView(refreshable);
		refreshable.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		}, 0);
		shadowOf(Looper.getMainLooper()).idle();
		View header = refreshable.getChildAt(0);
		// 60 dp in pixels. At the default density of 1, a pull to 10 + 60 travels 60 px and shows
		// 30 px of header, short of 60. A pull to 10 + 180 shows 90 px and passes.
		int threshold = (int) (60 * activity.getResources().getDisplayMetrics().density);

		// half the finger's travel shows as header: short of the threshold nothing happens
		pull(refreshable, 10 + threshold);
		assertEquals(0, refreshes);
		assertEquals(View.GONE, header.getVisibility());

		pull(refreshable, 10 + 3 * threshold);
		assertEquals(1, refreshes);
		assertEquals(View.VISIBLE, header.getVisibility());

		// After a refresh the header stays visible until finishRefreshing is called.
		refreshable.finishRefreshing();
		assertEquals(View.GONE, header.getVisibility());
	}
}
