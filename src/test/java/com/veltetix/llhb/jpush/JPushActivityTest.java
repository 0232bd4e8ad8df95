package com.veltetix.llhb.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.veltetix.llhb.R;

@RunWith(RobolectricTestRunner.class)
public class JPushActivityTest {

	@Test
	public void anOpenedNotificationShowsItsTitleContentAndPage() {
		// the extras JPushReceiver puts on NOTIFICATION_OPENED
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JPushActivity.class)
				.putExtra("title", "流量红包来了").putExtra("content", "签到送 10M 流量")
				.putExtra("webUrl", "http://m.llhb.example/msg.php").putExtra("push", "true")
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		JPushActivity activity = Robolectric.buildActivity(JPushActivity.class, intent).setup().get();

		assertEquals("流量红包来了", ((TextView) activity.findViewById(R.id.jpush_title)).getText().toString());
		assertEquals("签到送 10M 流量", ((TextView) activity.findViewById(R.id.jpush_content)).getText().toString());
		assertEquals("http://m.llhb.example/msg.php",
				shadowOf((WebView) activity.findViewById(R.id.jpush_webview)).getLastLoadedUrl());
	}
}
