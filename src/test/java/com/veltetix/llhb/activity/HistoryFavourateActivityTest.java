/*
 * Checks that pages finished in a ProgressWebView are kept as history: after two loads the history
 * screen lists them newest first, a tap opens the tapped URL and the clear button empties the
 * list.
 */
package com.veltetix.llhb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.view.ProgressWebView;

@RunWith(RobolectricTestRunner.class)
public class HistoryFavourateActivityTest {

	@Test
	public void finishedPagesAreListedNewestFirstOpenOnATapAndClearingEmptiesThem() {
		ProgressWebView webView = new ProgressWebView(RuntimeEnvironment.getApplication());
		webView.setDefaultSetting();
		// Makes the shadow WebView run its client's page callbacks as a successful load for each
		// loadUrl.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		webView.loadUrl("http://m.llhb.example/a.php");
		webView.loadUrl("http://m.llhb.example/b.php");
		shadowOf(Looper.getMainLooper()).idle();

		HistoryFavourateActivity activity = Robolectric.buildActivity(HistoryFavourateActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.history_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("http://m.llhb.example/b.php", ((Map<?, ?>) list.getAdapter().getItem(0)).get("url"));
		// Position 1 is the older page a.php, since b.php sits at 0.
		list.performItemClick(null, 1, 1);
		assertEquals("http://m.llhb.example/a.php", shadowOf(activity).getNextStartedActivity().getStringExtra("webUrl"));

		activity.findViewById(R.id.history_clear).performClick();
		assertEquals(0, list.getAdapter().getCount());
	}
}
