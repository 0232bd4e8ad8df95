package com.pc.android.video.view;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pc.android.video.bean.PlayLog;
import com.pc.android.video.download.DownloadTask;

/**
 * Stand-in for the Pingcoo SDK's player view (the SDK cannot be had). It shows the download's
 * progress, then plays the file in a VideoView and counts the seconds played into the PlayLog.
 * When the count reaches the video's duration the play is complete; stop() ends it uncompleted.
 * Either way the DownloadTask hears of it through onComplete.
 */
public class PlayerView extends LinearLayout {
	private final TextView status;
	private final VideoView videoView;
	private final Handler handler = new Handler();
	private DownloadTask downloadTask;
	private PlayLog playLog;
	private int duration;
	private int played;
	private boolean playing;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			played++;
			playLog.setPlayTime(played);
			status.setText("正在播放 " + played + "/" + duration + " 秒");
			if (played >= duration) {
				finish(true);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public PlayerView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		status = new TextView(context);
		videoView = new VideoView(context);
		addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setDownloadTask(DownloadTask downloadTask) {
		this.downloadTask = downloadTask;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPlayLog(PlayLog playLog) {
		this.playLog = playLog;
	}

	public void onDownloadStart() {
		status.setText("视频下载中...");
	}

	public void setDownloadProgress(int progress) {
		status.setText("视频下载中 " + progress + "%");
	}

	public void onDownloadFinish() {
		status.setText("下载完成");
	}

	public void setVideoPath(String path) {
		videoView.setVideoPath(path);
	}

	public void play() {
		playing = true;
		videoView.start();
		handler.postDelayed(tick, 1000);
	}

	public void stop() {
		if (playing) {
			finish(false);
		}
	}

	private void finish(boolean completed) {
		playing = false;
		handler.removeCallbacks(tick);
		videoView.stopPlayback();
		downloadTask.onComplete(completed, playLog);
	}
}
