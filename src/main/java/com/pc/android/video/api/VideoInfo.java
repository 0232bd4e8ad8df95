/*
 * Video details handed to the app: id, title, description and cover url, all set once in the
 * constructor.
 */
package com.pc.android.video.api;

/**
 * 交给应用的视频信息
 */
public class VideoInfo {
	private int videoId;
	private String title;
	private String description;
	private String coverUrl;

	public VideoInfo(int videoId, String title, String description, String coverUrl) {
		this.videoId = videoId;
		this.title = title;
		this.description = description;
		this.coverUrl = coverUrl;
	}

	public int getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
