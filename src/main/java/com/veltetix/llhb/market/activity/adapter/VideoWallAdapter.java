/*
 * Lists VideoInfo entries as platform two-line rows, title above description. It reads straight
 * from the given list, so changes to that list appear once the adapter is notified.
 */
package com.veltetix.llhb.market.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pc.android.video.api.VideoInfo;

import java.util.List;

/**
 * 视频墙：每行一个视频的标题和简介。
 */
public class VideoWallAdapter extends BaseAdapter {
	private Context context;
	private List<VideoInfo> infos;

	public VideoWallAdapter(Context context, List<VideoInfo> infos) {
		this.context = context;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the video's own id rather than its position.
		return infos.get(position).getVideoId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		VideoInfo info = infos.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(info.getDescription());
		return convertView;
	}
}
