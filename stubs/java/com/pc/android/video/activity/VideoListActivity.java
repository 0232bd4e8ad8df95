package com.pc.android.video.activity;

import android.app.Activity;

import com.pc.android.video.bean.VideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Pingcoo SDK's own video list screen (the SDK cannot be had; the app shows its
 * own list, VideoWall): only the list of videos it plays with play type 1, which DownloadTask
 * keeps up to date.
 */
public class VideoListActivity extends Activity {
	public static List<VideoData> videoList = new ArrayList<VideoData>();
}
