/*
 * Lists rewarded videos from the PingcooVideo SDK, plays the one tapped, then reports a completed
 * play to the server. onCreate builds the views, shows the loading dialog and makes the first
 * videoListRequest, and pulling the list down calls it again. Both request callbacks dismiss the
 * dialog and end the refresh. A non-empty success also replaces the adapter and the click listener
 * with ones bound to the new list. Only a play reported as fully successful triggers
 * videoRewardRequest, which posts from a worker thread and discards the reply.
 */
package com.veltetix.llhb.market.activity.me;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.BaseFragActivity;
import com.veltetix.llhb.market.activity.adapter.VideoWallAdapter;
import com.veltetix.llhb.market.activity.base.BaseProgressDialog;
import com.veltetix.llhb.market.activity.base.RefreshableView;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.HttpTool;
import com.pc.android.video.api.PingcooVideo;
import com.pc.android.video.api.RequestVideoInfoListener;
import com.pc.android.video.api.VideoInfo;
import com.pc.android.video.api.VideoPlayListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：播放视频赚金
 */
public class VideoWall extends BaseFragActivity implements View.OnClickListener {
	private ImageView back;
	private ListView listview;
	private BaseProgressDialog loadingDialog;
	private VideoWallAdapter adapter;
	private RefreshableView refreshableView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.market_activity_me_videowall);
		initView();
		initData();
		videoListRequest();

	}

	private void initData() {

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		listview = (ListView) findViewById(R.id.video_listview);
		// Pulling down reruns the same request, and its callbacks call finishRefreshing, so the
		// refresh indicator ends on both success and failure.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					videoListRequest();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1);
		// Shown only here; later refreshes dismiss the already dismissed dialog and never show it
		// again.
		loadingDialog = new BaseProgressDialog(this, "数据加载中");
		loadingDialog.show();
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}

	// 视频查询接口
	private void videoListRequest() {
		PingcooVideo.getInstance().requestVideoInfo(VideoWall.this, 6, new RequestVideoInfoListener() {
			@Override
			public void onRequestSucceed(final List<VideoInfo> infos) {
				loadingDialog.dismiss();
				refreshableView.finishRefreshing();
				// An empty result keeps the previous adapter and listener and only shows a toast.
				if (infos.size() > 0) {
					adapter = new VideoWallAdapter(VideoWall.this, infos);
					listview.setAdapter(adapter);

					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							// infos is the list captured by this callback, so a tap plays the
							// video at that position in the list that built the current adapter.
							PingcooVideo.getInstance().play(VideoWall.this, infos.get(position).getVideoId(), new VideoPlayListener() {
										@Override
										public void onSuccessed() {
											Toast.makeText(VideoWall.this, "播放完成,可获得一个奖励", Toast.LENGTH_LONG).show();
											// Only onSuccessed asks for the reward; failed,
											// uncompleted and invalid plays just show a toast.
											videoRewardRequest(infos.get(position).getVideoId());
										}

										@Override
										public void onFailed(int errorCode) {
											Toast.makeText(VideoWall.this, "播放失败 errorCode为" + errorCode, Toast.LENGTH_LONG).show();
										}

										@Override
										public void onUncompleted() {
											Toast.makeText(VideoWall.this, "未播放完成", Toast.LENGTH_LONG).show();
										}

										@Override
										public void onInvalid() {
											Toast.makeText(VideoWall.this, "视频播放次数受限,无奖励", Toast.LENGTH_LONG).show();
										}
									});
						}
					});
				} else {
					Toast.makeText(VideoWall.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailed(int errorCode) {
				loadingDialog.dismiss();
				refreshableView.finishRefreshing();
				Toast.makeText(VideoWall.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 视频播放完成后请求奖励
	private void videoRewardRequest(final int videoId) {
		// The reply is discarded and exceptions are only printed, so the user gets no confirmation
		// that the reward was recorded.
		new Thread() {
			@Override
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				list.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				list.add(new KeyValueCollection("uid", BusinessTool.getUser().getUid()));
				list.add(new KeyValueCollection("System", "android"));
				// The video id is sent as text, together with the user's mobile, uid and the fixed
				// platform value "android".
				list.add(new KeyValueCollection("VideoID", String.valueOf(videoId)));
				try {
					HttpTool.sendRequest("https://service.example/api/Video/", list, BusinessTool.getUser().getPhoneNumber(),
							"Video");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
