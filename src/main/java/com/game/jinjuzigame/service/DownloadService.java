/*
 * Runs app package downloads as background tasks, resuming from a byte offset with an HTTP Range
 * request and writing the data into a local APK file. onStart reads a flag from each start intent
 * to start, pause, resume or cancel the task for a softId. Running tasks live in the static
 * listTask, which onStart and onPostExecute both read and change. Each MTask writes its state to
 * the download table through dbAdapter and sends progress broadcasts. A finished file of the
 * expected length is installed through su, or through the system installer when that fails.
 */
package com.game.jinjuzigame.service;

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

import com.game.jinjuzigame.db.DBAdapter;
import com.game.jinjuzigame.util.MarketConstants;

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

public class DownloadService extends Service
{
	/**
	 * Mutable state for one download, shared by onStart, the background loop and the UI-thread
	 * callbacks of its MTask.
	 */
	public class Bean
	{
		public String path;
		public String appName;
		public String fileName;
		public String package_;
		/**
		 * Full file size in bytes: the server's content length for the remaining range plus
		 * hasRead.
		 */
		public int totalSize;
		/**
		 * Bytes received so far, shown in megabytes rounded to two decimals.
		 */
		public float curentSize;
		/**
		 * Reused for two things: briefly the bytes received since the last report, then the byte
		 * count at that report.
		 */
		public float lastSize;
		/**
		 * Starts at 1, so the first chunk finds currentTimeMillis minus 1 far above 2000 ms and
		 * sends a progress report at once.
		 */
		public long lastTime = 1;
		public long curentTime;
		/**
		 * Speed in bytes per millisecond over the last report interval.
		 */
		public float curSpeed;
		/**
		 * Bytes already on disk: sent as the Range start and used as the file seek offset.
		 */
		public int hasRead;
		public int progress;
		/**
		 * Command code from the start intent: 1 start, 3 pause, 4 resume, 5 cancel.
		 */
		public int flag;
		public int ret;
		public int softId;
		/**
		 * List position of the caller's item, passed through in every broadcast.
		 */
		public int flagPosition;
	}

	/**
	 * Downloads one Bean on the thread pool; pause, continued and onCancelled only flip flags that
	 * the read loop checks.
	 */
	public class MTask extends AsyncTask<Bean, Bean, Bean>
	{
		/**
		 * Ends the read loop when cleared by onCancelled, the finally block or onPostExecute.
		 */
		private boolean running = true;
		public boolean paused = false;
		/**
		 * Bytes written so far, hasRead included. It is still 0 when the first database update
		 * runs.
		 */
		private int curSize = 0;
		public Bean bean;

		/**
		 * Opens the connection with a Range header, seeks the file to hasRead and copies 50 KB
		 * chunks until EOF, until the expected size is reached or until running is cleared. It
		 * writes progress to the database and publishes it at most every 2 seconds. Any exception
		 * leaves bean.ret at DOWNLOAD_ERROR.
		 */
		@Override
		protected Bean doInBackground(Bean... params)
		{
			bean = params[0];
			URL url = null;
			HttpURLConnection httpURLConnection = null;
			InputStream inputStream = null;
			RandomAccessFile outputStream = null;
			try
			{
				url = new URL(bean.path);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setConnectTimeout(200 * 1000);
				httpURLConnection.setReadTimeout(200 * 1000);
				httpURLConnection.setAllowUserInteraction(true);
				httpURLConnection.setRequestProperty("User-Agent", "NetFox");
				// The open-ended range asks for everything from byte hasRead; for hasRead 1000 the
				// header is "bytes=1000-".
				httpURLConnection.setRequestProperty("Range", "bytes=" + bean.hasRead + "-");
				// With 1000 bytes already read and a reported length of 9000, totalSize becomes
				// 10000.
				bean.totalSize = httpURLConnection.getContentLength() + bean.hasRead;

				// 先更新数据库里的下载记录
				String sql = "update download set status=?, dsize=?,size=? ,pauseflag=?  where softId=?";
				// The row gets status 1, pauseflag 0 and the full size before any data arrives.
				dbAdapter.execSQL(
						sql,
						new Object[]
						{
								1, curSize, bean.totalSize, 0, bean.softId
						});

				publishProgress(bean);

				inputStream = httpURLConnection.getInputStream();
				if (inputStream != null)
				{
					// Once the body stream opens, listeners on the per-softId action get progress
					// 105.
					Intent intent = new Intent(ACTION_INTENT + bean.softId);
					intent.putExtra("progress", 105);
					sendBroadcast(intent);
				}
				File outFile = new File(bean.fileName);
				outputStream = new RandomAccessFile(outFile, "rw");
				// Writing starts after the bytes already on disk, so a resumed download appends
				// without overwriting them.
				outputStream.seek(bean.hasRead);
				byte[] buf = new byte[1024 * 50];
				curSize = bean.hasRead;
				// While paused, the loop sleeps one second per pass and reads nothing. running is
				// checked on each pass, so a cancel also ends a paused task.
				while (running)
				{
					if (paused)
					{
						Thread.sleep(1000);
					}
					else
					{
						int len = inputStream.read(buf);
						if (len != -1)
						{
							outputStream.write(buf, 0, len);
							curSize = len + curSize;
							// Float math avoids integer truncation: 2500 of 10000 bytes gives 25.
							bean.progress = (int) (((curSize * 100f) / (bean.totalSize * 1f)));

							// Integer division comes first, so whole kilobytes are kept: 3,670,016
							// bytes gives 3584 KB, then 3.5 MB, then 3.5 after rounding to
							// hundredths.
							bean.curentSize = (float) (curSize / 1024);
							bean.curentSize = bean.curentSize / 1024;
							bean.curentSize = Math.round(bean.curentSize * 100) / 100f;

							// Throttles database writes and publishProgress to at most one every 2
							// seconds.
							long time = System.currentTimeMillis() - bean.lastTime;
							if (time > 2000)
							{
								// Bytes since the last report: 500,000 bytes over 2500 ms gives a
								// curSpeed of 200 bytes per ms.
								bean.lastSize = curSize - bean.lastSize;
								bean.curSpeed = bean.lastSize;
								bean.lastSize = curSize;
								bean.curSpeed = bean.curSpeed / time;
								bean.lastTime = System.currentTimeMillis();
								sql = "update download set  dsize=?  where softId=?";
								dbAdapter.execSQL(
										sql,
										new Object[]
										{
												curSize, bean.softId
										});

								publishProgress(bean);
							}
							// Stops once the expected size is reached; without it, the loop ends
							// only when read returns -1.
							if (curSize == bean.totalSize)
							{
								break;
							}
						}
						else
						{
							break;
						}
					}
				}
				inputStream.close();
				outputStream.close();
				httpURLConnection.disconnect();
				// Set only when the loop exits without an exception, whether by EOF, by full size
				// or by a cleared running flag.
				bean.ret = MarketConstants.DOWNLOAD_SUCCESS;
			}
			catch (Exception e)
			{
				// Marks the row with status 6 and sends progress -2 to the receiver and to the
				// per-softId action. onPostExecute repeats this for the error result.
				bean.ret = MarketConstants.DOWNLOAD_ERROR;
				String sql = "update download set status=? where softId=?";
				dbAdapter.execSQL(
						sql,
						new Object[]
						{
								6, bean.softId
						});
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), DownloadReceiver.class);
				intent.putExtra("progress", -2);
				intent.putExtra("id", bean.softId);
				intent.putExtra("package_", bean.package_);
				intent.putExtra("fileName", bean.fileName);
				intent.putExtra("flagPosition", bean.flagPosition);
				intent.putExtra("appName", bean.appName);
				sendBroadcast(intent);
				Intent intentActivity = new Intent(ACTION_INTENT + bean.softId);
				intentActivity.putExtra("flagPosition", bean.flagPosition);
				intentActivity.putExtra("progress", -2);
				intentActivity.putExtra("flagId", bean.softId);
				sendBroadcast(intentActivity);
				e.printStackTrace();
			}
			finally
			{
				// Closing runs again here only when the input stream was opened; the success path
				// has already closed these once.
				running = false;
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
						if (outputStream != null)
						{
							outputStream.close();
						}
						if (httpURLConnection != null)
						{
							httpURLConnection.disconnect();
						}

					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			return bean;
		}

		/**
		 * Runs on the UI thread after doInBackground. It records the final status, sends the
		 * result broadcasts, may install the file, and always removes this softId's entry from
		 * listTask.
		 */
		@Override
		protected void onPostExecute(Bean result)
		{
			if (result.ret == MarketConstants.DOWNLOAD_SUCCESS)
			{
				handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
				String sql = "update download set status=?, size=? where softId=?";
				dbAdapter.execSQL(
						sql,
						new Object[]
						{
								7, result.totalSize, result.softId
						});
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), DownloadReceiver.class);
				intent.putExtra("progress", 101);
				intent.putExtra("id", result.softId);
				intent.putExtra("package_", result.package_);
				intent.putExtra("fileName", result.fileName);
				intent.putExtra("flagPosition", bean.flagPosition);
				intent.putExtra("appName", bean.appName);
				sendBroadcast(intent);

				Intent intentDetail = new Intent(ACTION_INTENT + bean.softId);
				intentDetail.putExtra("progress", 101);
				sendBroadcast(intentDetail);
				File file2 = new File(result.fileName);

				// An install is tried only when the file on disk matches the expected byte count.
				if (result.totalSize == file2.length())
				{
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							PackageInfo install = null;
							try
							{
								// Runs on a new thread because silentInstall waits for the su
								// process. A NameNotFoundException leaves install null, which
								// triggers the install.
								install = getPackageManager().getPackageInfo(result.fileName, 0);
							}
							catch (PackageManager.NameNotFoundException e)
							{
								install = null;
								e.printStackTrace();
							}
							if (install == null)
							{
								silentInstall();
							}
						}
					}).start();
				}
			}
			else if (result.ret == MarketConstants.DOWNLOAD_ERROR)
			{
				handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
				String sql = "update download set status=?  where softId=?";
				dbAdapter.execSQL(
						sql,
						new Object[]
						{
								6, bean.softId
						});
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), DownloadReceiver.class);
				intent.putExtra("flagPosition", bean.flagPosition);
				intent.putExtra("progress", -2);
				intent.putExtra("id", result.softId);
				intent.putExtra("package_", result.package_);
				intent.putExtra("fileName", result.fileName);
				intent.putExtra("appName", bean.appName);
				sendBroadcast(intent);

				Intent intentActivity = new Intent(ACTION_INTENT + bean.softId);
				intentActivity.putExtra("flagPosition", bean.flagPosition);
				intentActivity.putExtra("progress", -2);
				intentActivity.putExtra("flagId", bean.softId);
				intentActivity.putExtra("appName", bean.appName);
				sendBroadcast(intentActivity);
			}
			// Drops the listTask entry keyed by this softId, so a later flag-1 start creates a new
			// task instead of finding this one.
			for (int i = 0; i < listTask.size(); i++)
			{
				Map<Integer, MTask> map = listTask.get(i);
				if (map.get(new Integer(result.softId)) != null)
				{
					running = false;
					listTask.remove(i);
					break;
				}
			}
		}

		/**
		 * Sends nothing while paused or stopped. Otherwise it sends three broadcasts: to
		 * DownloadReceiver with progress, to the DownloadReceiver action with size and speed, and
		 * to the per-softId action.
		 */
		@Override
		protected void onProgressUpdate(Bean... values)
		{
			if (paused == false && running == true)
			{
				Bean bean = values[0];
				Intent intent = new Intent();
				intent.setClass(getBaseContext(), DownloadReceiver.class);
				intent.putExtra("progress", bean.progress);
				intent.putExtra("id", bean.softId);
				intent.putExtra("package_", bean.package_);
				intent.putExtra("fileName", bean.fileName);
				intent.putExtra("flagPosition", bean.flagPosition);
				intent.putExtra("appName", bean.appName);
				sendBroadcast(intent);
				Intent showIntent = new Intent("com.game.jinjuzigame.service.DownloadReceiver");
				showIntent.putExtra("progress", bean.progress);
				showIntent.putExtra("flagPosition", bean.flagPosition);
				showIntent.putExtra("curentSize", bean.curentSize);
				showIntent.putExtra("curSpeed", bean.curSpeed);
				sendBroadcast(showIntent);
				Intent intentDetail = new Intent(ACTION_INTENT + bean.softId);
				intentDetail.putExtra("progress", bean.progress);
				intentDetail.putExtra("flagId", bean.softId);
				intentDetail.putExtra("flagPosition", bean.flagPosition);
				sendBroadcast(intentDetail);
			}
		}

		/**
		 * Writes chmod and "pm install -r" for bean.fileName to a su shell and waits for it to
		 * exit. Exit code 0 stores root=true in the "isgetroot" preferences. Any other code, or an
		 * exception, opens the system installer and stores root=false. It returns false only when
		 * the file does not exist.
		 */
		public boolean silentInstall()
		{
			boolean result = false;
			File file = new File(bean.fileName);
			if (file.exists())
			{
				Process process = null;
				OutputStream out = null;
				try
				{
					process = Runtime.getRuntime().exec("su");
					out = process.getOutputStream();
					DataOutputStream dataOutputStream = new DataOutputStream(out);
					// 路径加单引号，防止 shell 解析其中的特殊字符
					String quotedPath = "'" + file.getPath().replace("'", "'\\''") + "'";
					// With a path of a'b, the quoted form is 'a'\''b', which the shell reads as
					// one argument.
					String command = "chmod 777 " + quotedPath + "\n";
					dataOutputStream.writeBytes(command);
					dataOutputStream.writeBytes("LD_LIBRARY_PATH=/vendor/lib:/system/lib pm install -r " + quotedPath);
					dataOutputStream.flush();
					dataOutputStream.close();
					out.close();
					// Blocks until su exits, so this must not run on the UI thread.
					int value = process.waitFor();
					if (value == 0)
					{
						SharedPreferences setting = getSharedPreferences("isgetroot",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = setting.edit();
						editor.putBoolean("root", true);
						editor.commit();
						result = true;
					}
					else if (value == 1)
					{
						result = false;
					}
					else
					{
						result = false;
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				// The fallback also sets result to true, so a caller cannot tell a root install
				// from a shown installer.
				if (!result)
				{
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					startActivity(intent);
					SharedPreferences setting = getSharedPreferences("isgetroot",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = setting.edit();
					editor.putBoolean("root", false);
					editor.commit();
					result = true;
				}
			}
			return result;
		}

		/**
		 * Also called directly from the flag-5 branch, so cancel(false) stops the read loop on its
		 * next pass.
		 */
		@Override
		protected void onCancelled()
		{
			running = false;
		}

		/**
		 * Only sets a flag; the connection stays open while paused.
		 */
		public void pause()
		{
			paused = true;
		}

		public void continued()
		{
			paused = false;
		}
	}

	private String path;
	private String package_;
	private String appName;
	private int softId;
	/**
	 * Base action for per-download broadcasts; the softId is appended, for example
	 * "...progressReceiver42".
	 */
	private static final String ACTION_INTENT = "com.game.jinjuzigame.main.SoftWareIntroduceFragment.progressReceiver";
	private DBAdapter dbAdapter;
	/**
	 * Turns the success and failure codes from onPostExecute into short toasts.
	 */
	private Handler handler = new DownloadHandler();
	@SuppressLint("HandlerLeak")
	class DownloadHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case MSG_DOWNLOAD_SUCCESS:
					Toast.makeText(getApplicationContext(), "下载成功", Toast.LENGTH_SHORT).show();
					break;
				case MSG_DOWNLOAD_FAIL:
					Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}

	}
	/**
	 * Static, so it is shared by every service instance. Each entry is a single-key map from
	 * softId to its task. Lookups walk the whole list.
	 */
	public static List<Map<Integer, MTask>> listTask = new ArrayList<Map<Integer, MTask>>();

	private static final int MSG_DOWNLOAD_SUCCESS = 1111;
	private static final int MSG_DOWNLOAD_FAIL = 2222;
	private int position;

	/**
	 * Plain Binder that passes every transaction to the default handling; binding gives no
	 * download control.
	 */
	private final IBinder mBinder = new Binder()
	{
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			return super.onTransact(code, data, reply, flags);
		}
	};

	/**
	 * The database adapter must exist before onStart, because every branch writes to the download
	 * table.
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		dbAdapter = new DBAdapter(getApplicationContext());
	}

	/**
	 * Builds a Bean from the intent extras and sends it to the branch chosen by "flag". The fields
	 * path, package_, appName and softId keep the last request's values for onDestroy.
	 */
	@Override
	public void onStart(Intent in, int startId)
	{
		if (in == null)
		{
			return;
		}
		path = in.getStringExtra("path");
		package_ = in.getStringExtra("package_");
		appName = in.getStringExtra("appName");
		softId = in.getIntExtra("softId", 0);
		position = in.getIntExtra("flagPosition", 0);
		int hasRead = in.getIntExtra("hasRead", 0);
		// A missing flag defaults to 1, which starts a download.
		int flag = in.getIntExtra("flag", 1);
		Bean bean = new Bean();
		bean.package_ = package_;
		bean.appName = appName;
		bean.path = path;
		bean.softId = softId;
		bean.hasRead = hasRead;
		bean.flag = flag;
		bean.fileName = MarketConstants.MkDir("soft") + bean.package_ + ".apk";
		bean.flagPosition = position;
		// Start: a new task is made only if no task for this softId exists. The -1 broadcasts are
		// sent either way.
		if (flag == 1)
		{
			boolean isHas = false;
			for (int i = 0; i < listTask.size(); i++)
			{
				MTask task = listTask.get(i).get(new Integer(bean.softId));
				if (task != null)
				{
					isHas = true;
					break;
				}
			}

			// The task is listed before it runs, so a second start for the same softId finds it
			// and does nothing.
			if (!isHas)
			{
				MTask task = new MTask();
				Map<Integer, MTask> map = new Hashtable<Integer, MTask>();
				map.put(new Integer(bean.softId), task);
				listTask.add(map);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bean);
			}

			Intent intent = new Intent();
			intent.setClass(getBaseContext(), DownloadReceiver.class);
			intent.putExtra("progress", -1);
			intent.putExtra("id", bean.softId);
			intent.putExtra("package_", bean.package_);
			intent.putExtra("fileName", bean.fileName);
			intent.putExtra("flagPosition", bean.flagPosition);
			intent.putExtra("appName", bean.appName);
			sendBroadcast(intent);

			Intent intent2 = new Intent("com.game.jinjuzigame.service.DownloadReceiver");
			intent2.putExtra("progress", -1);
			intent2.putExtra("id", bean.softId);
			intent2.putExtra("package_", bean.package_);
			intent2.putExtra("fileName", bean.fileName);
			intent2.putExtra("msg", bean.progress + "%");
			intent2.putExtra("flagPosition", bean.flagPosition);
			intent2.putExtra("appName", bean.appName);
			sendBroadcast(intent2);
		}
		else if (flag == 3)
		{
			// Pause: the running task's own Bean is used, so the broadcast shows its live progress
			// instead of the new Bean's 0.
			for (int i = 0; i < listTask.size(); i++)
			{
				Map<Integer, MTask> map = listTask.get(i);
				MTask task = map.get(new Integer(bean.softId));
				if (task != null)
				{
					task.pause();
					if (task.bean != null)
					{
						bean = task.bean;
					}
					String sql = "update download set status=? where softId=?";
					dbAdapter.execSQL(
							sql,
							new Object[]
							{
									3, bean.softId
							});
					break;
				}
			}

			Intent intent = new Intent();
			intent.setClass(getBaseContext(), DownloadReceiver.class);
			intent.putExtra("progress", 1000);
			intent.putExtra("id", bean.softId);
			intent.putExtra("package_", bean.package_);
			intent.putExtra("fileName", bean.fileName);
			intent.putExtra("flagPosition", bean.flagPosition);
			intent.putExtra("msg", bean.progress + "%");
			intent.putExtra("appName", bean.appName);
			sendBroadcast(intent);
		}
		else if (flag == 4)
		{
			// Resume: a listed task is unpaused; otherwise a new task starts from the intent's
			// hasRead offset. Both paths send progress 1100.
			for (int i = 0; i < listTask.size(); i++)
			{
				Map<Integer, MTask> map = listTask.get(i);
				MTask task = map.get(new Integer(bean.softId));
				if (task != null)
				{
					task.continued();
					String sql = "update download set status=? where softId=?";
					dbAdapter.execSQL(
							sql,
							new Object[]
							{
									2, bean.softId
							});
					Intent intent = new Intent(ACTION_INTENT + bean.softId);
					intent.putExtra("progress", 1100);
					sendBroadcast(intent);

					return;
				}
			}
			MTask task = new MTask();
			Map<Integer, MTask> map = new Hashtable<Integer, MTask>();
			map.put(new Integer(bean.softId), task);
			listTask.add(map);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bean);
			Intent intent = new Intent(ACTION_INTENT + bean.softId);
			intent.putExtra("progress", 1100);
			sendBroadcast(intent);
		}
		else if (flag == 5)
		{
			// Cancel: cancel(false) does not interrupt the thread, so onCancelled is called
			// directly to clear running. Then the partial file and the database row are removed
			// and progress 9999 is sent.
			for (int i = 0; i < listTask.size(); i++)
			{
				Map<Integer, MTask> map = listTask.get(i);
				MTask task = map.get(new Integer(bean.softId));
				if (task != null)
				{
					task.cancel(false);
					listTask.remove(i);
					task.onCancelled();
					break;
				}
			}
			File file = new File(bean.fileName);
			if (file.exists())
			{
				file.delete();
			}

			dbAdapter.execSQL("delete from download where softId=" + bean.softId);
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), DownloadReceiver.class);
			intent.putExtra("progress", 9999);
			intent.putExtra("id", bean.softId);
			intent.putExtra("package_", bean.package_);
			intent.putExtra("fileName", bean.fileName);
			intent.putExtra("flagPosition", bean.flagPosition);
			intent.putExtra("appName", bean.appName);
			sendBroadcast(intent);
		}
	}

	/**
	 * Restarts the service with flag 3 for the last softId handled, which pauses that task if it
	 * is still listed. No flagPosition is sent, so the Bean's position is 0.
	 */
	@Override
	public void onDestroy()
	{
		Intent in = new Intent(this, DownloadService.class);
		in.putExtra("path", path);
		in.putExtra("softId", softId);
		in.putExtra("package_", package_);
		in.putExtra("flag", 3);
		in.putExtra("appName", appName);
		startService(in);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * 判断服务是否开启
	 */
	public static boolean isServiceRunning(Context mContext, String className)
	{
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most 30 running services and returns true on the first exact class-name match.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (!(serviceList.size() > 0))
		{
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++)
		{
			if (serviceList.get(i).service.getClassName().equals(className) == true)
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Callback type that takes an integer progress value.
	 */
	public interface ReceiverProgress
	{
		void getProgress(final int progress);
	}
}
