/*
 * Mutable record of one playback whose fields map one to one onto the play_log columns of
 * PlayLogStore. PlayLogStore.save fills in the id.
 */
package com.pc.android.video.bean;

/**
 * 一次播放的记录，存入 PlayLogStore，联网时上传
 */
public class PlayLog {
	private long id;//PlayLogStore 中的行号
	private int videoId;
	private String userId;
	private int networkType;
	private long startTime;//开始时间(秒)
	private int playType;//1 SDK 列表，2 播放校验，3 应用
	private int progress;//下载进度
	private long finishTime;//下载完成时间(秒)，本地文件为 0
	private int playTime;//已播放秒数
	private int status;//0 不计数，1 计数

	public long getId() {
		return id;
	}

	/**
	 * Set by PlayLogStore.save to the inserted row id, and used by remove to find the row to
	 * delete.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getNetworkType() {
		return networkType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public int getPlayType() {
		return playType;
	}

	/**
	 * This value is also the filter key that PlayLogStore.getLogs uses.
	 */
	public void setPlayType(int playType) {
		this.playType = playType;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
