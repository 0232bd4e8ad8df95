/*
 * Robolectric tests of PingcooVideo against the local server: fetching video info, playing through
 * VideoPlayActivity, the play logs uploaded to VideoOps.logs, the per-video play limit and removal
 * from the play list. Helpers turn each listener callback into a value in a one-slot array and
 * wait for it with waitUntil, which moves the main looper's clock forward 250 ms per round.
 * VideoOps.logs is static and grows across tests, so tests count the logs already uploaded before
 * acting.
 */
package com.pc.android.video.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.pc.android.core.storage.StorageDirs;
import com.pc.android.video.activity.VideoListActivity;
import com.pc.android.video.activity.VideoPlayActivity;
import com.pc.android.video.bean.VideoData;
import com.pc.android.video.download.VideoDataCache;
import com.pc.android.video.stats.PlayStats;

import localserver.LocalServer;
import localserver.VideoOps;

@RunWith(RobolectricTestRunner.class)
public class PingcooVideoTest {
	private Activity host;

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper, the clock going on, until done answers true. */
	private static void waitUntil(Callable<Boolean> done) throws Exception {
		// At most 400 rounds, so up to 100 s of looper time; idleFor advances the clock so delayed
		// messages also run.
		for (int i = 0; i < 400; i++) {
			if (done.call()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(5);
		}
		fail("timed out");
	}

	private List<VideoInfo> requestVideoInfo() throws Exception {
		// The slot takes either the list or an Integer error code; after a failure the cast below
		// throws ClassCastException.
		final Object[] result = new Object[1];
		PingcooVideo.getInstance().requestVideoInfo(host, 6, new RequestVideoInfoListener() {
			@Override
			public void onRequestSucceed(List<VideoInfo> infos) {
				result[0] = infos;
			}

			@Override
			public void onFailed(int errorCode) {
				result[0] = errorCode;
			}
		});
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		@SuppressWarnings("unchecked")
		List<VideoInfo> infos = (List<VideoInfo>) result[0];
		return infos;
	}

	/** Plays a video as the app does and answers what the listener heard. */
	private String play(int vid) throws Exception {
		final String[] result = new String[1];
		PingcooVideo.getInstance().play(host, vid, new VideoPlayListener() {
			public void onSuccessed() {
				result[0] = "success";
			}

			public void onFailed(int errorCode) {
				result[0] = "failed " + errorCode;
			}

			public void onUncompleted() {
				result[0] = "uncompleted";
			}

			public void onInvalid() {
				result[0] = "invalid";
			}
		});
		// play only starts VideoPlayActivity; the test builds it from the recorded intent so
		// playback really runs.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		return result[0];
	}

	/** Waits for the play logs to reach the server and answers the last one. */
	private JSONObject lastUploadedLog(final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both the size check and the read of the last element hold the list's own lock.
				synchronized (VideoOps.logs) {
					return VideoOps.logs.size() >= count;
				}
			}
		});
		synchronized (VideoOps.logs) {
			return VideoOps.logs.get(VideoOps.logs.size() - 1);
		}
	}

	@Test
	public void requestVideoInfoGivesTheServersVideos() throws Exception {
		// Three videos come back in id order, and the cache keeps 103's URL, duration 5 and max
		// play count 1.
		List<VideoInfo> infos = requestVideoInfo();
		assertEquals(3, infos.size());
		assertEquals(101, infos.get(0).getVideoId());
		assertEquals(102, infos.get(1).getVideoId());
		assertEquals(103, infos.get(2).getVideoId());
		assertEquals("http://video.example/video/media/clip.mp4", VideoDataCache.videoDataMap.get(103).getUrl());
		assertEquals(5, VideoDataCache.videoDataMap.get(103).getDuration());
		assertEquals(1, VideoDataCache.videoDataMap.get(103).getMaxPlayCount());
	}

	@Test
	public void aPlayDownloadsTheVideoLogsThePlayAndReportsSuccess() throws Exception {
		requestVideoInfo();
		// Counting first makes the helper wait for exactly one new log from this play.
		int uploaded = VideoOps.logs.size();
		assertEquals("success", play(101));

		File video = new File(StorageDirs.getVideoDir(host), "clip.mp4");
		assertEquals(new File("stubs/files/clip.mp4").length(), video.length());
		JSONObject log = lastUploadedLog(uploaded + 1);
		assertEquals(101, log.getIntValue("videoId"));
		// playType 3, playTime 15, progress 100 and status 1 are what the server must receive for
		// a completed single play.
		assertEquals(3, log.getIntValue("playType"));
		assertEquals(15, log.getIntValue("playTime"));
		assertEquals(100, log.getIntValue("progress"));
		assertTrue(log.getLongValue("finishTime") > 0);
		assertEquals(1, log.getIntValue("status"));
	}

	@Test
	public void aPlayOverTheMaxPlayCountIsInvalid() throws Exception {
		requestVideoInfo();
		int uploaded = VideoOps.logs.size();
		// Video 103 allows one play, so the second play is reported invalid and its log carries
		// status 0.
		assertEquals("success", play(103));
		assertEquals(1, lastUploadedLog(uploaded + 1).getIntValue("status"));

		assertEquals("invalid", play(103));
		assertEquals(0, lastUploadedLog(uploaded + 2).getIntValue("status"));
	}

	@Test
	public void aListPlayOfALaterVideoCountsItAndDropsItAtItsLimit() throws Exception {
		requestVideoInfo();
		// videoList is static; it is seeded with 101 and 103, 103 is played with log_type 1, and
		// once its log is uploaded only 101 must remain.
		VideoListActivity.videoList.clear();
		VideoListActivity.videoList.add(VideoDataCache.videoDataMap.get(101));
		VideoListActivity.videoList.add(VideoDataCache.videoDataMap.get(103));
		int uploaded = VideoOps.logs.size();
		ArrayList<VideoData> played = new ArrayList<VideoData>();
		played.add(VideoDataCache.videoDataMap.get(103));
		Intent intent = new Intent(host, VideoPlayActivity.class).putExtra("log_type", 1).putParcelableArrayListExtra("videoInfos", played);
		Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
		lastUploadedLog(uploaded + 1);
		assertEquals(1, VideoListActivity.videoList.size());
		assertEquals(101, VideoListActivity.videoList.get(0).getId());
	}

	@Test
	public void thePlayCheckRefusesWhenNoPlaySettingsAreRecorded() {
		// With no play settings recorded, isEnabledFor must refuse.
		PlayStats.clear();
		assertFalse(PlayStats.isEnabledFor(host));
	}
}
