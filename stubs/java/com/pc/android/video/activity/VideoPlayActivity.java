package com.pc.android.video.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pc.android.video.bean.PlayLog;
import com.pc.android.video.bean.VideoData;
import com.pc.android.video.download.DownloadTask;
import com.pc.android.video.view.PlayerView;

import java.util.ArrayList;

/**
 * Stand-in for the Pingcoo SDK's play screen (the SDK cannot be had). It takes the videos of
 * extra "videoInfos" and the play type of extra "log_type", downloads the first video through a
 * DownloadTask into its PlayerView, plays it once the file is there, and closes when the play
 * ends. Back during the play ends it uncompleted.
 */
public class VideoPlayActivity extends Activity {
	private PlayerView playerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		ArrayList<VideoData> videos = extras.getParcelableArrayList("videoInfos");
		playerView = new PlayerView(this);
		setContentView(playerView);
		DownloadTask task = new DownloadTask(this, extras.getInt("log_type", 2), playerView, videos) {
			@Override
			protected void prepare() {
				playerView.play();
			}

			@Override
			public void onComplete(boolean hasCompleted, PlayLog playLog) {
				super.onComplete(hasCompleted, playLog);
				finish();
			}
		};
		task.startDownload();
	}

	@Override
	public void onBackPressed() {
		playerView.stop();
		super.onBackPressed();
	}
}
