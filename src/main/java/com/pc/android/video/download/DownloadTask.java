/*
 * Base for a task that downloads one video, plays it in a PlayerView and records a play log. The
 * constructor takes the first VideoData as the primary video and URL and an optional second as
 * backup. It also seeds the play log and picks the target file in the video directory.
 * startDownload hands the URL to the downloader, whose events return through DownloadCallback and
 * end in the subclass's prepare. onComplete, a PlayerListener callback, updates play counts,
 * stores and uploads logs, and notifies the app's listener.
 */
package com.pc.android.video.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pc.android.core.api.Pingcoo;
import com.pc.android.core.download.DownloadInfo;
import com.pc.android.core.download.DownloadManager;
import com.pc.android.core.report.ErrorReporter;
import com.pc.android.core.service.PingCooService;
import com.pc.android.core.storage.StorageDirs;
import com.pc.android.core.util.AlertDialogUtils;
import com.pc.android.core.util.Messages;
import com.pc.android.core.util.NetworkUtils;
import com.pc.android.core.util.StorageUtils;
import com.pc.android.core.util.TimeUtils;
import com.pc.android.video.activity.VideoListActivity;
import com.pc.android.video.api.PingcooVideo;
import com.pc.android.video.bean.PlayLog;
import com.pc.android.video.bean.VideoData;
import com.pc.android.video.db.PlayLogStore;
import com.pc.android.video.listener.PlayerListener;
import com.pc.android.video.request.PlayLogUploader;
import com.pc.android.video.stats.PlayStats;
import com.pc.android.video.view.PlayerView;
import com.pc.android.video.view.dialog.LoadingDialogBuilder;

import java.io.File;
import java.util.List;

public abstract class DownloadTask implements PlayerListener {
	protected Context context;
	protected String downloadUrl;
	protected String backupUrl;
	protected PlayerView playerView;
	/**
	 * Stays -1 until a progress event arrives, and onComplete copies it into the play log as it
	 * stands.
	 */
	protected int progress = -1;//当前下载进度
	protected VideoData videoData;
	protected boolean downloading;
	protected long startTime;
	protected File targetFile;//下载文件
	
	/**
	 * Stays 0 when DownloadCallback reports a local file, because it is only stamped on the
	 * non-local branch.
	 */
	int finishTime = 0;//下载完成时完成时间点
	/**
	 * In onComplete, 1 updates the shared list in VideoListActivity and 3 updates VideoDataCache;
	 * other values update neither.
	 */
	protected int playType = 2;
	
	private PlayLog playLog = new PlayLog();

	/**
	 * An offline device always gets the no-network message whatever the code; online, only
	 * 20001002 gets the server message and every other code the default one. The code is still
	 * handed to ErrorDialogCallback.
	 */
	void showError(final int errorCode) {
		String message = null;
		if (!NetworkUtils.isNetworkConnected(context)) {
			message = Messages.getNoNetworkMessage(context);
		} else {
			if (errorCode == 20001002) {
				message = Messages.getServerErrorMessage(context);
			} else {
				message = Messages.getDefaultErrorMessage(context);
			}
		}
		LoadingDialogBuilder builder = new LoadingDialogBuilder(context).setCancelable(true);
		AlertDialogUtils.show(context,message,builder,new ErrorDialogCallback(this,errorCode));
	}
	
	/**
	 * videoDatas must hold at least one item or get(0) throws; the view is bound to this task
	 * before anything else reads it.
	 */
	public DownloadTask(Context context, int type,PlayerView playerView, List<VideoData> videoDatas) {
		this.context = context;
		this.playerView = playerView;
		this.playType = type;
		this.playerView.setDownloadTask(this);
		this.videoData = videoDatas.get(0);
		parseUrls(videoDatas);
		
		
		Pingcoo pingcoo = Pingcoo.getInstance();
		String userId = pingcoo.getUserId();
		updatePlayLog(userId, type);
		this.playerView.setDuration(videoData.getDuration());
		this.playerView.setPlayLog(playLog);
		
		
		// The same directory is given to the download manager and used for targetFile, which
		// onCancel deletes.
		File file = StorageDirs.getVideoDir(this.context);
		String path = file.getAbsolutePath();
		DownloadManager.getInstance().setDownloadDir(path);

		FileNameResolver resolver = new FileNameResolver(this);
		String simpleName = resolver.resolveName(downloadUrl);
		targetFile = new File(path, simpleName);
	}

	private void updatePlayLog(String userId,int type) {
		playLog.setVideoId(this.videoData.getId());
		// A null or empty user id is logged as "0".
		playLog.setUserId(TextUtils.isEmpty(userId) ? "0" : userId);
		playLog.setNetworkType(NetworkUtils.getInstance(this.context).getNetworkType());
		this.startTime = TimeUtils.now();
		playLog.setStartTime(startTime);
		playLog.setPlayType(type);
	}

	private void parseUrls(List<VideoData> videoDatas) {
		downloadUrl = videoDatas.get(0).getUrl();
		// Only exactly two items yield a backup URL; one, or three or more, leave backupUrl null.
		if (videoDatas.size() == 2) {
			backupUrl = videoDatas.get(1).getUrl();
		}
	}


	public void startDownload() {
		DownloadHolder holder = new DownloadHolder(this);
		PingCooService.getDownloader(context).download(downloadUrl, holder);
	}

	@Override
	public void onFileName(String fileName) {}

	/**
	 * Detaches the download listener for downloadUrl, whatever the value of downloading.
	 */
	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
		DownloadManager.getInstance().setListener(downloadUrl,null);
	}

	@Override
	public void onComplete(boolean hasCompleted, PlayLog playLog) {
		setDownloading(true);
		int maxCount = videoData.getMaxPlayCount();
		int count = videoData.getPlayCount();

		if (playLog != null) {
			int vId = playLog.getVideoId();
			playLog.setProgress(progress);
			playLog.setFinishTime(finishTime);
			// Checks this task's own log, not the argument: a play time of 0 leaves the count
			// unchanged and forces status 0 below.
			if (this.playLog.getPlayTime() != 0) {
				count++;
				if(playType == 1){
					List<VideoData> videoDatas = VideoListActivity.videoList;
					VideoData d = null;
					for (int i = 0; i < videoDatas.size(); i++) {
						if(videoDatas.get(i).getId() == vId){
							// Example: maxCount 3 and stored count 2 give count 3, equal to the
							// limit, so the entry gets count 3 and is removed after the loop,
							// which keeps the list unchanged while it is being indexed.
							if(maxCount != 0 && maxCount == count){
								 d = videoDatas.get(i);
							}
							videoDatas.get(i).setPlayCount(count);
						}
					}
					if(d != null)
					videoDatas.remove(d);
				}else if(playType == 3){
					VideoData cached = VideoDataCache.videoDataMap.get(vId);
					cached.setPlayCount(count);
				}
				
			}

			// A maxCount of 0 means no limit; with maxCount 3, count 4 gives status 0 and count 3
			// gives status 1.
			if ((maxCount != 0 && maxCount < count) || this.playLog.getPlayTime() == 0) {
				playLog.setStatus(0);
			} else {
				playLog.setStatus(1);
			}

			PlayLogStore store = PlayLogStore.getInstance(context);
			store.save(playLog);
		}

		// Uploads every stored log of the type recorded in PlayStats, not only the one just saved;
		// the type is -1 when nothing was recorded.
		if (NetworkUtils.isNetworkConnected(this.context)) {
			int type = PlayStats.getPlayerType();
			List<PlayLog> sources = PlayLogStore.getInstance(this.context).getLogs(type);
			if (sources != null && sources.size() > 0) {
				PlayLogUploader.uploadLogs(context.getApplicationContext(),sources).execute();
			}
		}

		//callback 回调到用户页面
		if (PingcooVideo.getInstance().getVideoPlayListener() != null) {
			// Reaching the limit exactly still counts as success; only a count above a nonzero
			// maxCount is reported invalid.
			if (hasCompleted) {
				if (maxCount != 0 && count > maxCount) {
					PingcooVideo.getInstance().getVideoPlayListener().onInvalid();
				} else {
					PingcooVideo.getInstance().getVideoPlayListener().onSuccessed();
				}
			} else {
				PingcooVideo.getInstance().getVideoPlayListener().onUncompleted();
			}
		}
	}
	
	@Override
	public boolean onCancel(int reason, int level) {
		showError(20302004);
		ErrorReporter.report(context, "down_video", "","20302003",downloadUrl);
		if(targetFile.exists()){targetFile.delete();}
		return true;
	}
	
	protected abstract void prepare();
	
	protected void startDownloadService(String url){
		// Does nothing when external storage is unavailable; otherwise the service gets a
		// DownloadInfo whose target lies in the download directory and is named from the URL.
		if(StorageUtils.isExternalStorageAvailable()){
			DownloadInfo info = new DownloadInfo();
			info.setId(videoData.getId());
			info.setUrl(url);
			File dir = StorageDirs.getDownloadDir(context);
			File file = new File(dir.getAbsolutePath() + File.separator + StorageUtils.getFileName(url));
			info.setTargetFile(file);
			Intent intent = new Intent(context,PingCooService.class);
			intent.putExtra("info", info);
			intent.setAction(PingCooService.ACTION);
			context.startService(intent);
		}
	}
	
}
