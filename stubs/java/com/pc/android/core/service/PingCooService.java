package com.pc.android.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.pc.android.core.download.DownloadInfo;
import com.pc.android.core.download.DownloadListener;
import com.pc.android.core.download.DownloadManager;
import com.pc.android.core.util.FileNameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the Pingcoo SDK's download service and downloader (the SDK cannot be had). Both
 * fetch the video file over HTTP into a file: the downloader into DownloadManager's folder under
 * the url's file name, telling a DownloadListener; the service, started with action
 * "pingcoo.app.service.action" and a DownloadInfo extra "info", into the info's target file.
 * A file that is already there is not fetched again.
 */
public class PingCooService extends Service {
	public static final String ACTION = "pingcoo.app.service.action";

	public static Downloader getDownloader(Context context) {
		return new Downloader();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent != null && ACTION.equals(intent.getAction())) {
			DownloadInfo info = (DownloadInfo) intent.getSerializableExtra("info");
			new DownloadAsyncTask(info.getUrl(), info.getTargetFile(), null) {
				@Override
				protected void onPostExecute(Exception e) {
					stopSelf(startId);
				}
			}.execute();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static class Downloader {

		public void download(String url, DownloadListener listener) {
			File file = new File(DownloadManager.getInstance().getDownloadDir(), FileNameUtils.fromUrl(url));
			if (file.exists()) {
				listener.onSuccess(url, file, true);
				return;
			}
			listener.onStart();
			new DownloadAsyncTask(url, file, listener).execute();
		}
	}

	static class DownloadAsyncTask extends AsyncTask<Void, Integer, Exception> {
		final String url;
		final File file;
		final DownloadListener listener;

		DownloadAsyncTask(String url, File file, DownloadListener listener) {
			this.url = url;
			this.file = file;
			this.listener = listener;
		}

		@Override
		protected Exception doInBackground(Void... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
				}
				int length = conn.getContentLength();
				file.getParentFile().mkdirs();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[1024];
					int done = 0;
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						if (length > 0) {
							publishProgress(done * 100 / length);
						}
					}
				} finally {
					out.close();
					in.close();
				}
				return null;
			} catch (IOException e) {
				file.delete();
				return e;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (listener != null) {
				listener.onProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Exception e) {
			if (listener == null) {
				return;
			}
			if (e == null) {
				listener.onSuccess(url, file, false);
			} else {
				listener.onFailed(e);
			}
		}
	}
}
