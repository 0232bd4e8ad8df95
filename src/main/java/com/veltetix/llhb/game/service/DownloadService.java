/*
 * Runs APK downloads for a software market as an Android service: each start intent carries a
 * softId and a flag that starts (1), pauses (3), resumes (4) or cancels (5) a download. Each
 * download is an MTask run on the thread-pool executor. It is registered in the static listTask so
 * later intents for the same softId can find it. The task streams the HTTP body into a
 * RandomAccessFile from a resume offset, records progress in the download table through DBAdapter,
 * and broadcasts it both to DownloadReceiver and on a per-softId action. On success, onPostExecute
 * records the final state, unregisters the task and may try a root install, falling back to the
 * system installer.
 */
package com.veltetix.llhb.game.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.Toast;

import com.veltetix.llhb.game.db.DBAdapter;
import com.veltetix.llhb.game.util.MarketConstants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DownloadService extends Service {
	/**
	 * Shared by every service instance and touched from onStart and onPostExecute. Each element is
	 * a one-entry map from softId to its task, so every lookup scans the list and stops at the
	 * first map holding the id.
	 */
	public static List<Map<Integer, MTask>> listTask = new ArrayList<Map<Integer, MTask>>();
	/**
	 * The softId is appended to this prefix to form a per-download action, e.g. softId 42 gives
	 * ...progressReceiver42, so a listener can follow one download only.
	 */
	private static final String ACTION_INTENT = "com.veltetix.llhb.game.SoftWareIntroduceFragment.progressReceiver";
	/**
	 * These fields hold the values of the most recent start intent; onDestroy reuses path, softId,
	 * packageName and appName to send a pause request.
	 */
	private String path;
	private int softId;
	private DBAdapter dbAdapter;
	private String packageName;
	private String appName;
	private int position;
	/**
	 * Created along with the service on the main thread, so onPostExecute can post toast messages
	 * to it.
	 */
	private Handler handler = new DownloadHandler();
	private static final int MSG_DOWNLOAD_SUCCESS = 1111;
	private static final int MSG_DOWNLOAD_FAIL = 2222;

	/**
	 * Shows a short toast for the success or failure code that onPostExecute sends; any other code
	 * is ignored.
	 */
	@SuppressLint("HandlerLeak")
	class DownloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DOWNLOAD_SUCCESS:
				Toast.makeText(getApplicationContext(), "下载成功", Toast.LENGTH_SHORT).show();
				break;
			case MSG_DOWNLOAD_FAIL:
				Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Mutable state of one download, passed into the task and then shared by the copy loop,
	 * progress updates and onPostExecute. hasRead is the byte offset to resume from, and totalSize
	 * is that offset plus the response length. curentSize is in megabytes rounded to two places,
	 * and curSpeed is in bytes per millisecond.
	 */
	class Bean {
		public int softId;
		public int totalSize;
		public float curentSize;
		public String path;
		public String package_;
		public String fileName;
		/**
		 * Starts at 1 rather than the current time, so the first chunk read always passes the
		 * two-second check and triggers an immediate update.
		 */
		public long lastTime = 1;
		public long curentTime;
		public int flagPosition;
		public float lastSize;
		public float curSpeed;
		public int hasRead;
		public int flag;
		public int ret;
		public int progress;
		public String appName;
	}

	public interface ReceiverProgress {
		public void getProgress(int progress);
	}

	/**
	 * Downloads one file on a pool thread. running and paused are changed from the main thread
	 * through onCancelled, pause and continued, and the copy loop checks them between reads.
	 */
	class MTask extends AsyncTask<Bean, Bean, Bean> {
		private Bean bean;
		private boolean running = true;
		private boolean paused = false;
		/**
		 * Running byte count of the file on disk; once the loop starts, it includes any resumed
		 * prefix.
		 */
		private int curSize = 0;

		@Override
		protected Bean doInBackground(Bean... params) {
			bean = params[0];
			URL url;
			HttpURLConnection httpURLConnection = null;
			InputStream inputStream = null;
			RandomAccessFile fileOutput = null;
			try {
				try {
					url = new URL(bean.path);
					httpURLConnection = (HttpURLConnection) url
							.openConnection();
					httpURLConnection.setConnectTimeout(200000);
					httpURLConnection.setReadTimeout(200000);
					httpURLConnection.setAllowUserInteraction(true);
					httpURLConnection.setRequestProperty("User-Agent", "NetFox");
					// Asks only for bytes from the resume offset onward. For example, hasRead 1000
					// sends bytes=1000-, and a reply length of 9000 makes totalSize 10000.
					httpURLConnection.setRequestProperty("Range", "bytes="
							+ bean.hasRead + "-");
					bean.totalSize = bean.hasRead
							+ httpURLConnection.getContentLength();
					// curSize is still 0 here; it takes the value of hasRead only when the copy
					// loop is about to begin. pauseflag is written as 0.
					String sql = "update download set status=?, dsize=?,size=? ,pauseflag=?  where softId=?";
					dbAdapter.execSQL(sql, new Object[] { 1, curSize,
							bean.totalSize, 0, bean.softId });
					// Publishes once before any data arrives, while progress is still 0.
					publishProgress(bean);
					inputStream = httpURLConnection.getInputStream();
					// Sends the fixed value 105 on the per-soft action as soon as the response
					// stream is open.
					if (inputStream != null) {
						Intent intent = new Intent(
								ACTION_INTENT
										+ bean.softId);
						intent.putExtra("progress", 105);
						sendBroadcast(intent);
					}

					File outFile = new File(bean.fileName);
					fileOutput = new RandomAccessFile(outFile, "rw");

					// Seeking to hasRead keeps the bytes already on disk and writes the ranged
					// body after them; mode rw creates the file if it is missing.
					fileOutput.seek(bean.hasRead);
					byte[] buf = new byte[50 * 1024];
					int nRead = 0;
					curSize = bean.hasRead;
					while (running) {
						// While paused, the connection stays open and the thread checks the flag
						// once a second without reading.
						if (paused) {
							Thread.sleep(1000);
							continue;
						}
						nRead = inputStream.read(buf);
						if (nRead == -1) {
							break;
						}

						fileOutput.write(buf, 0, nRead);
						curSize += nRead;

						// Percentage of totalSize, e.g. 512000 of 1024000 bytes gives 50.
						bean.progress = (int) (curSize * 100.0f / bean.totalSize);

						// Integer division gives kilobytes, the next line gives megabytes, and the
						// rounding keeps two decimals: 3670016 bytes gives 3584, then 3.5, then
						// 3.5.
						bean.curentSize = curSize / 1024;
						bean.curentSize = bean.curentSize / 1024.0f;

						bean.curentSize = Math.round(bean.curentSize * 100) / 100.0f;

						// Limits database writes and progress publishing to one after each gap of
						// more than two seconds.
						long elapsed = System.currentTimeMillis()
								- bean.lastTime;
						if (elapsed > 2000) {
							// lastSize held the byte count at the previous update, so this is the
							// number of bytes read since then. For example, 200000 bytes over 2500
							// ms gives a speed of 80 bytes per millisecond.
							bean.lastSize = curSize
									- bean.lastSize;
							bean.curSpeed = bean.lastSize;
							bean.lastSize = curSize;
							bean.curSpeed = bean.curSpeed / elapsed;
							bean.lastTime = System.currentTimeMillis();
							sql = "update download set  dsize=?  where softId=?";
							dbAdapter.execSQL(sql,
									new Object[] { curSize, bean.softId });
							publishProgress(bean);
						}
						// Stops once the expected size is reached, even if the stream has not yet
						// signalled its end.
						if (curSize == bean.totalSize) {
							break;
						}
					}
					inputStream.close();
					fileOutput.close();
					httpURLConnection.disconnect();
					// Every loop exit reaches this line: end of stream, reaching totalSize, or
					// running cleared by onCancelled.
					bean.ret = MarketConstants.DOWNLOAD_SUCCESS;
				} catch (Exception e) {
					// Any exception, including a failed connection or write, sets the row's status
					// to 6 and broadcasts -2 with the download's identifiers to DownloadReceiver
					// and to the per-soft action.
					bean.ret = MarketConstants.DOWNLOAD_ERROR;
					String sql = "update download set status=? where softId=?";
					dbAdapter.execSQL(sql,
							new Object[] { 6, bean.softId });
					Intent intent = new Intent();
					intent.setClass(getBaseContext(), DownloadReceiver.class);
					intent.putExtra("progress", -2);
					intent.putExtra("id", bean.softId);
					intent.putExtra("package_", bean.package_);
					intent.putExtra("fileName", bean.fileName);
					intent.putExtra("flagPosition", bean.flagPosition);
					intent.putExtra("appName", bean.appName);
					sendBroadcast(intent);
					Intent progressIntent = new Intent(
							ACTION_INTENT
									+ bean.softId);
					progressIntent.putExtra("flagPosition", bean.flagPosition);
					progressIntent.putExtra("progress", -2);
					progressIntent.putExtra("flagId", bean.softId);
					sendBroadcast(progressIntent);
					e.printStackTrace();
				}
			} finally {
				// Once running is false, onProgressUpdate sends nothing more.
				running = false;
				// The file and connection are closed here only when a response stream was
				// obtained.
				if (inputStream != null) {
					try {
						inputStream.close();
						if (fileOutput != null) {
							fileOutput.close();
						}
						if (httpURLConnection != null) {
							httpURLConnection.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bean;
		}

		@Override
		protected void onPostExecute(Bean result) {
			// Runs on the main thread after doInBackground returns. Success sets status 7 with the
			// final size and broadcasts 101, while an error sets status 6 and broadcasts -2.
			if (result.ret == MarketConstants.DOWNLOAD_SUCCESS) {
				handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
				String sql = "update download set status=?, size=? where softId=?";
				dbAdapter.execSQL(sql, new Object[] { 7,
						result.totalSize, result.softId });
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), DownloadReceiver.class);
				intent.putExtra("progress", 101);
				intent.putExtra("id", result.softId);
				intent.putExtra("package_", result.package_);
				intent.putExtra("fileName", result.fileName);
				intent.putExtra("flagPosition", bean.flagPosition);
				intent.putExtra("appName", bean.appName);
				sendBroadcast(intent);
				Intent progressIntent = new Intent(
						ACTION_INTENT
								+ bean.softId);
				progressIntent.putExtra("progress", 101);
				sendBroadcast(progressIntent);
				final Bean result1 = result;
				final File file = new File(result.fileName);
				// The install attempt happens only if the file on disk has exactly the expected
				// size. It runs on a new thread because silentInstall blocks while it waits for
				// the shell.
				if (result.totalSize == file.length()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							PackageManager pManager = getPackageManager();
							PackageInfo info = null;
							try {
								// getPackageInfo is given the file name. A NameNotFoundException
								// leaves info null, which leads to silentInstall.
								info = pManager.getPackageInfo(result1.fileName,
										0);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							if (info == null) {
								silentInstall();
							}
						}
					}).start();
				}
			} else if (result.ret == MarketConstants.DOWNLOAD_ERROR) {
				handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
				String sql = "update download set status=?  where softId=?";
				dbAdapter.execSQL(sql, new Object[] {
						6, bean.softId });
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), DownloadReceiver.class);
				intent.putExtra("flagPosition", bean.flagPosition);
				intent.putExtra("progress", -2);
				intent.putExtra("id", result.softId);
				intent.putExtra("package_", result.package_);
				intent.putExtra("fileName", result.fileName);
				intent.putExtra("appName", bean.appName);
				sendBroadcast(intent);
				Intent progressIntent = new Intent(
						ACTION_INTENT
								+ bean.softId);
				progressIntent.putExtra("flagPosition", bean.flagPosition);
				progressIntent.putExtra("progress", -2);
				progressIntent.putExtra("flagId", bean.softId);
				progressIntent.putExtra("appName", bean.appName);
				sendBroadcast(progressIntent);
			}
			// Removes the first list entry holding this softId, so a later start intent creates a
			// fresh task.
			done: for (int i = 0; i < listTask.size(); i++) {
				Map<Integer, MTask> map = listTask.get(i);
				MTask task = map.get(new Integer(result.softId));
				if (task != null) {
					running = false;
					listTask.remove(i);
					break done;
				}
			}
		}

		@Override
		protected void onProgressUpdate(Bean... values) {

			// Each update goes out three ways: explicitly to DownloadReceiver, on the shared
			// DownloadReceiver action with size and speed, and on the per-soft action.
			if (!paused && running) {
				Bean result = values[0];
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), DownloadReceiver.class);
				intent.putExtra("progress", result.progress);
				intent.putExtra("id", result.softId);
				intent.putExtra("package_", result.package_);
				intent.putExtra("fileName", result.fileName);
				intent.putExtra("flagPosition", result.flagPosition);
				intent.putExtra("appName", result.appName);
				sendBroadcast(intent);

				Intent listIntent = new Intent(
						"com.veltetix.llhb.game.service.DownloadReceiver");
				listIntent.putExtra("progress", result.progress);
				listIntent.putExtra("flagPosition", result.flagPosition);
				listIntent.putExtra("curentSize", result.curentSize);
				listIntent.putExtra("curSpeed", result.curSpeed);
				sendBroadcast(listIntent);

				Intent progressIntent = new Intent(
						ACTION_INTENT
								+ result.softId);
				progressIntent.putExtra("progress", result.progress);
				progressIntent.putExtra("flagId", result.softId);
				progressIntent.putExtra("flagPosition", result.flagPosition);
				sendBroadcast(progressIntent);
			}
		}

		/**
		 * Tries a root install by feeding chmod and pm install commands to a su shell and waiting
		 * for its exit code. Exit 0 records root true in the isgetroot preferences. Any other
		 * code, or an IO or interrupt error, opens the system installer for the file and records
		 * root false. The method therefore returns true whenever the file exists and false only
		 * when it does not.
		 */
		public boolean silentInstall() {
			boolean result = false;
			File file = new File(bean.fileName);
			if (file.exists()) {
				try {
					Process process = Runtime.getRuntime().exec("su");
					OutputStream os = process.getOutputStream();
					DataOutputStream dos = new DataOutputStream(os);
					// single-quote the path so it is passed to the shell as one literal argument
					String quotedPath = "'" + file.getPath().replace("'", "'\\''") + "'";
					// With the quoting above, a path a'b is written to the shell as 'a'\''b'.
					dos.writeBytes("chmod 644 " + quotedPath + "\n");
					dos.writeBytes("LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r "
							+ quotedPath);
					dos.flush();
					dos.close();
					os.close();
					// Closing the stream ends the shell's input, so the shell runs both commands
					// and exits, which lets waitFor return.
					int value = process.waitFor();
					if (value == 0) {
						SharedPreferences settings = getSharedPreferences(
								"isgetroot", 0);
						SharedPreferences.Editor edit = settings.edit();
						edit.putBoolean("root", true);
						edit.commit();
						result = true;
					} else if (value == 1) {
						result = false;
					} else {
						result = false;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (!result) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent);
					// 表示没root
					SharedPreferences settings = getSharedPreferences(
							"isgetroot", 0);
					SharedPreferences.Editor edit = settings.edit();
					edit.putBoolean("root", false);
					edit.commit();
					result = true;
				}
			}
			return result;
		}
		@Override
		protected void onCancelled() {
			running = false;
		}
		/**
		 * Only sets the flag; the loop notices it before its next read.
		 */
		public void pause() {
			paused = true;
		}
		public void continued() {
			paused = false;
		}
	}

	/**
	 * The database adapter is made once per service instance and is used by every task's status
	 * updates.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.dbAdapter = new DBAdapter(getApplicationContext());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null) {
			return;
		}
		path = intent.getStringExtra("path");
		this.packageName = intent.getStringExtra("package_");
		this.appName = intent.getStringExtra("appName");
		softId = intent.getIntExtra("softId", 0);
		this.position = intent.getIntExtra("flagPosition", 0);
		int hasRead = intent.getIntExtra("hasRead", 0);
		int flag = intent.getIntExtra("flag", 1);

		Bean bean = new Bean();
		bean.package_ = packageName;
		bean.appName = appName;
		bean.path = path;
		bean.softId = softId;
		bean.hasRead = hasRead;
		bean.flag = flag;
		bean.fileName = MarketConstants.MkDir("soft") + bean.package_+".apk";
		bean.flagPosition = position;
		// Starts a task only if none is registered for this softId; the broadcasts below are sent
		// either way.
		if (flag == 1) {
			MTask task = null;
			boolean found = false;
			for (int i = 0; i < listTask.size(); i++) {
				Map<Integer, MTask> map = listTask.get(i);
				task = map.get(new Integer(bean.softId));
				if (task != null) {
					found = true;
					break;
				}
			}
			if (!found) {
				task = new MTask();
				Map<Integer, MTask> map = new Hashtable<Integer, MTask>();
				map.put(new Integer(bean.softId), task);
				listTask.add(map);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bean);
			}
			Intent intent2 = new Intent();
			// 开始下载
			intent2.setClass(getBaseContext(), DownloadReceiver.class);
			intent2.putExtra("progress", -1);
			intent2.putExtra("id", bean.softId);
			intent2.putExtra("package_", bean.package_);
			intent2.putExtra("fileName", bean.fileName);
			intent2.putExtra("flagPosition", bean.flagPosition);
			intent2.putExtra("appName", bean.appName);
			sendBroadcast(intent2);
			
			Intent listIntent = new Intent("com.veltetix.llhb.game.service.DownloadReceiver");
			listIntent.putExtra("progress", -1);
			listIntent.putExtra("id", bean.softId);
			listIntent.putExtra("package_", bean.package_);
			listIntent.putExtra("fileName", bean.fileName);
			listIntent.putExtra("msg", bean.progress + "%");
			listIntent.putExtra("flagPosition", bean.flagPosition);
			listIntent.putExtra("appName", bean.appName);
			sendBroadcast(listIntent);
		} else if (flag == 3) {

			// Pausing swaps in the task's own bean, so the broadcast carries its current progress.
			// If no task is found, the fresh bean is sent with progress 0, shown as 0%.
			MTask task;
			for (int i = 0; i < listTask.size(); i++) {
				Map<Integer, MTask> map = listTask.get(i);
				task = map.get(new Integer(bean.softId));
				if (task != null) {
					task.pause();
					bean = task.bean;
					String sql = "update download set status=? where softId=?";
					dbAdapter.execSQL(sql, new Object[] { 3,
							bean.softId });
					break;
				}
			}

			Intent intent2 = new Intent();
			intent2.setClass(getBaseContext(), DownloadReceiver.class);
			intent2.putExtra("progress", 1000);
			intent2.putExtra("id", bean.softId);
			intent2.putExtra("package_", bean.package_);
			intent2.putExtra("fileName", bean.fileName);
			intent2.putExtra("flagPosition", bean.flagPosition);
			intent2.putExtra("msg", bean.progress + "%");
			intent2.putExtra("appName", bean.appName);
			sendBroadcast(intent2);

		} else if (flag == 4) {
			// Resumes a registered task in place, or, if none exists, starts a new one from the
			// hasRead offset. Both paths send 1100 on the per-soft action.
			for (int i = 0; i < listTask.size(); i++) {
				Map<Integer, MTask> map = listTask.get(i);
				MTask task2 = map.get(new Integer(bean.softId));
				if (task2 != null) {
					task2.continued();
					String sql = "update download set status=? where softId=?";
					dbAdapter.execSQL(sql, new Object[] { 2,
							bean.softId });
					Intent intent3 = new Intent(ACTION_INTENT + bean.softId);
					intent3.putExtra("progress", 1100);
					sendBroadcast(intent3);
					return;
				}
			}
			MTask task = new MTask();
			Map<Integer, MTask> map = new Hashtable<Integer, MTask>();
			map.put(new Integer(bean.softId), task);
			listTask.add(map);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bean);
			Intent intent3 = new Intent(ACTION_INTENT + bean.softId);
			intent3.putExtra("progress", 1100);
			sendBroadcast(intent3);
		} else if (flag == 5) {
			// cancel(false) does not interrupt the thread, so onCancelled is also called directly
			// to clear running and end the loop; the entry is removed at once.
			for (int i = 0; i < listTask.size(); i++) {
				Map<Integer, MTask> map = listTask.get(i);
				MTask task2 = map.get(new Integer(bean.softId));
				if (task2 != null) {
					task2.cancel(false);
					task2.onCancelled();
					listTask.remove(i);
					return;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Sends a start intent back to this service asking it to pause the most recently started
		// softId. flagPosition and hasRead are not included, so they arrive as 0.
		Intent intent = new Intent(this,DownloadService.class);
		intent.putExtra("path", path);
		intent.putExtra("softId", softId);
		intent.putExtra("package_", packageName);
		intent.putExtra("flag", 3);
		intent.putExtra("appName", this.appName);
		startService(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Binder with no custom transactions; every call goes to the default handling.
	 */
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
		return super.onTransact(code, data, reply, flags);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Checks at most 30 running services, since getRunningServices is asked for 30, and compares
	 * each class name exactly. An empty list returns false.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
