/*
 * Parcelable video entry from the server. The parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, including playCount, which the public constructor leaves at 0.
 */
package com.pc.android.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 服务器下发的一条视频，经 Intent 交给播放页
 */
public class VideoData implements Parcelable {
	private int id;
	private String title;
	private String description;
	private String coverUrl;
	private String url;
	private int duration;//时长(秒)
	private int maxPlayCount;//最多计数的播放次数，0 为不限
	private int playCount;//已计数的播放次数

	/**
	 * playCount is not a parameter here. It starts at 0 and is set later through setPlayCount.
	 */
	public VideoData(int id, String title, String description, String coverUrl, String url, int duration, int maxPlayCount) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.coverUrl = coverUrl;
		this.url = url;
		this.duration = duration;
		this.maxPlayCount = maxPlayCount;
	}

	/**
	 * Must mirror writeToParcel field for field. Adding or reordering a field in only one of the
	 * two shifts every later read.
	 */
	private VideoData(Parcel in) {
		id = in.readInt();
		title = in.readString();
		description = in.readString();
		coverUrl = in.readString();
		url = in.readString();
		duration = in.readInt();
		maxPlayCount = in.readInt();
		playCount = in.readInt();
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public String getUrl() {
		return url;
	}

	public int getDuration() {
		return duration;
	}

	public int getMaxPlayCount() {
		return maxPlayCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(coverUrl);
		dest.writeString(url);
		dest.writeInt(duration);
		dest.writeInt(maxPlayCount);
		dest.writeInt(playCount);
	}

	/**
	 * Android uses this to rebuild instances from a Parcel, for example when they are read back
	 * from Intent extras.
	 */
	public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
		@Override
		public VideoData createFromParcel(Parcel in) {
			return new VideoData(in);
		}

		@Override
		public VideoData[] newArray(int size) {
			return new VideoData[size];
		}
	};
}
