/*
 * Shows a paged list of software entries for a fixed type id and overlays each row with download
 * state kept in a local "download" table. PageableAdapter.getView builds each row, reads that
 * entry's record and posts message 7 or 8 to downLoadHandler, which then switches the row to its
 * progress or message layout. Download broadcasts arrive in downloadReceiver and are forwarded as
 * message 4 to the same handler, so updateView changes row widgets through one main-thread path;
 * message 1 writes a record and starts DownloadService. When an install broadcast matches a listed
 * package, InstallReceiver deletes its record, cancels its notification, redraws the list and may
 * report the install over HTTP. Receivers registered in onCreate and on item click are released in
 * onDestroy.
 */
package com.game.jinjuzigame.main.type;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.game.jinjuzigame.R;
import com.game.jinjuzigame.bean.AsyncImageLoader;
import com.game.jinjuzigame.bean.SoftwareBean;
import com.game.jinjuzigame.bean.SoftwareViewCache;
import com.game.jinjuzigame.db.DBAdapter;
import com.game.jinjuzigame.main.SoftWareInfo;
import com.game.jinjuzigame.page.AbstractDataLoaderHandler;
import com.game.jinjuzigame.page.AbstractPageableAdapter;
import com.game.jinjuzigame.page.SoftwareDataLoaderHandler;
import com.game.jinjuzigame.service.DownloadService;
import com.game.jinjuzigame.util.AppUtils;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.game.jinjuzigame.util.MarketConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 类型信息列表
 * 
 */
public class ActivityTypeInfoList extends Activity implements View.OnClickListener {

	/** 适配器 */
	private PageableAdapter adapter;

	/** 列表部件 */
	private ListView listView;

	/** 返回按钮 */
	private ImageView back;

	/** 软件数据加载处理器 */
	private SoftwareDataLoaderHandler handler;

	/** 图片加载器 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	/** 当前的位置 */
	private int position;

	/** 当前的软件ID */
	private int softId;

	/** 当前的软件名 */
	private String name;

	/** 当前软件的版本 */
	private String version;

	/** 当前软件的包名 */
	private String package_;

	/** 当前软件的大小 */
	private String size;

	/** 当前的下载路径 */
	private String dPath;

	/** 判断单击软件的标识 */
	private int flagPosition;

	/** 当前软件集合--缓存 */
	private SoftwareViewCache softwareCache;

	/** 类型ID */
	private int typeId;

	/**
	 * Database helper used by the handler, onCreate and getView; InstallReceiver replaces it with
	 * a new instance on each broadcast, so later queries go through the newest one.
	 */
	private DBAdapter dbAdapter;

	/**
	 * Registered in onCreate for package install and added broadcasts, and unregistered in
	 * onDestroy.
	 */
	private InstallReceiver mInstallReceiver;

	/** 判断是否注册过服务广播 */
	private boolean isRegister = false;
	/** 判断是获取root权限 */
	private boolean isroot = false;

	/**
	 * Expected APK path for the row being built; set and read only inside getView.
	 */
	private File mFile;

	/** 处理下载得到的消息变量 */
	@SuppressLint("HandlerLeak")
	Handler downLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String sql;
			// Dispatches on msg.what: 1 queues a download, 2 and 3 only show toasts, 4 updates a
			// downloading row, 7 switches a row to its progress layout and 8 to its message
			// layout; other codes are ignored.
			switch (msg.what) {

			case 1:
				// These fields are overwritten by each message 1, so they describe the most
				// recently requested download rather than any particular row.
				softId = msg.getData().getInt("softId");
				name = msg.getData().getString("name");
				package_ = msg.getData().getString("package_");
				version = msg.getData().getString("version");
				dPath = msg.getData().getString("dPath");
				position = msg.getData().getInt("flagPosition");
				size = msg.getData().getString("size");
				// The relative path from the message is appended to the fixed upload base, so both
				// the stored durl and the service extra are the full URL.
				dPath = "https://apps.example/client/upload/software/" + dPath;

				// 尚无下载记录时先写入一条
				sql = "SELECT softId FROM download" + " WHERE softId=" + softId;
				Cursor cursor = dbAdapter.rawQuery(sql, null);
				// A record is inserted only when none exists for this softId, so repeated requests
				// for the same entry reuse the existing record.
				if (cursor.getCount() == 0) {
					sql = "INSERT INTO download (softId,name,_package,version,spath,durl,iurl,status,pauseflag,dsize,ssize,size)"
							+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
					// The new record starts with status 2, pauseflag 1, empty spath and iurl,
					// dsize 0, the message's size in ssize and 0 in size.
					dbAdapter.execSQL(
							sql,
							new Object[] { softId, name, package_, version, "",
									dPath, "", 2, 1, 0, size, 0 });
				}
				if (dPath != null) {
					// The service receives the URL, id, package and list position of the entry
					// being downloaded.
					Intent intent = new Intent(ActivityTypeInfoList.this,
							DownloadService.class);
					intent.putExtra("path", dPath);
					intent.putExtra("softId", softId);
					intent.putExtra("package_", package_);
					intent.putExtra("flagPosition", position);
					startService(intent);
				} else {
					Toast.makeText(ActivityTypeInfoList.this, "请稍后下载",
							Toast.LENGTH_SHORT).show();
				}

				break;

			case 2:
				Toast.makeText(ActivityTypeInfoList.this, "下载出错,请稍后再试", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(ActivityTypeInfoList.this, "root权限获取失败，将进行普通安装", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				// Message 4 is built by downloadReceiver from the service's progress broadcast.
				updateView(msg.getData().getInt("flagPosition"), msg.getData()
						.getInt("progress"), msg.getData()
						.getFloat("curentSize"), msg.getData().getFloat(
						"curSpeed"));
				break;
			case 7:
				// Message 7 is posted by getView for records in status 1, 2, 3 or 6.
				showProgressRow(msg.getData().getInt("afterShow"),
						msg.getData().getInt("progress"),
						msg.getData().getFloat("curentSize"));
				break;
			case 8:
				showMessageRow(msg.getData().getInt("beforShow"));
				break;
			}
		}
	};

	/** 接收安装、卸载消息 */
	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getIntExtra("progress", 0);
			// Only progress codes 105, 101, -2, 1000 and 1100 redraw the list; a missing extra
			// defaults to 0 and changes nothing.
			if (progress == 105) {
				adapter.notifyDataSetChanged();
			}
			if (progress == 101) {
				// Code 101 first reloads the root flag from the "isgetroot" preferences before
				// redrawing.
				SharedPreferences shareroot = getSharedPreferences("isgetroot",
						Context.MODE_PRIVATE);
				isroot = shareroot.getBoolean("root", false);
				adapter.notifyDataSetChanged();
			}
			switch (progress) {
			case -2:
				adapter.notifyDataSetChanged();
				break;
			case 1000:
				adapter.notifyDataSetChanged();
				break;
			case 1100:
				adapter.notifyDataSetChanged();
				break;
			}

		}
	};

	/** 获取后台下载程序信息 */
	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getIntExtra("progress", 0);
			// A missing position defaults to -1, which gives updateView a negative offset for any
			// first visible row, so no row is touched.
			flagPosition = intent.getIntExtra("flagPosition", -1);
			float curSize = intent.getFloatExtra("curentSize", 0);
			float curSpeed = intent.getFloatExtra("curSpeed", 0);

			Message msg = new Message();
			msg.what = 4;
			Bundle bundle = new Bundle();
			bundle.putInt("flagPosition", flagPosition);
			bundle.putInt("progress", progress);
			bundle.putFloat("curentSize", curSize);
			bundle.putFloat("curSpeed", curSpeed);
			msg.setData(bundle);

			// The broadcast is re-posted as message 4 so row changes from downloads go through the
			// same handler as the other row updates.
			downLoadHandler.sendMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_game_list);
		// The launching intent must carry an "info" bundle; the uid and mobileNo taken from it are
		// later sent by installSuccessRequest.
		Bundle bundle = getIntent().getBundleExtra("info");

		MarketConstants.Uid = bundle.getString("uid");
		MarketConstants.mobileNo = bundle.getString("mobileNo");

		// The fixed type id selects which entries SoftwareDataLoaderHandler loads for this list.
		typeId = 3;
		dbAdapter = new DBAdapter(this);
		if (dbAdapter.getDatabase().isOpen()) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// softId has not been assigned at this point, so this cancels the notification with id
			// 0.
			manager.cancel(softId);
		}
		listView = (ListView) this.findViewById(R.id.ac_game_list);

		back = (ImageView) this.findViewById(R.id.back);

		// 监听事件
		back.setOnClickListener(this);

		handler = new SoftwareDataLoaderHandler(this, typeId);

		// The same adapter is passed to setOnScrollListener, so AbstractPageableAdapter has to
		// implement ListView's scroll listener interface.
		adapter = new PageableAdapter(listView, this, R.layout.loading,
				R.layout.reloading, handler);

		listView.setSelector(com.game.jinjuzigame.R.drawable.list_selector_background);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);

		// 设置监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Negative positions are ignored before the loaded values are indexed.
				if (position < 0) {
					return;
				}

				ArrayList<SoftwareBean> values = handler.getValues();
				SoftwareBean bean = values.get(position);
				// 接收该游戏的下载进度
				registerReceiver(progressReceiver, new IntentFilter(
						"com.game.jinjuzigame.main.SoftWareIntroduceFragment.progressReceiver" + bean._id));
				isRegister = true;
				Intent intent = new Intent(ActivityTypeInfoList.this,
						SoftWareInfo.class);
				intent.putExtra("softId", bean._id);
				intent.putExtra("flagPosition", position);
				// onActivityResult switches on the result code alone; request code 2 is not
				// checked there.
				startActivityForResult(intent, 2);
			}
		});

		// 注册安装监听系统广播--自定义
		mInstallReceiver = new InstallReceiver();
		IntentFilter installFilter = new IntentFilter(
				"android.intent.action.PACKAGE_INSTALL");
		installFilter.addAction("android.intent.action.PACKAGE_ADDED");
		// Package install and added broadcasts carry a package: URI, so the filter needs this data
		// scheme to match them.
		installFilter.addDataScheme("package");
		registerReceiver(mInstallReceiver, installFilter);

		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction("com.game.jinjuzigame.service.DownloadReceiver");
		registerReceiver(downloadReceiver, downloadFilter);

		// 将所有下载记录标记为暂停
		String sql = "SELECT * FROM  download";
		// Reads the first column of the last row as an upper bound and sets pauseflag 1 for every
		// _id from 1 up to it, so records start paused when the list opens; a value of 4 updates
		// ids 1 to 4, and ids removed earlier simply match nothing.
		Cursor cursor = dbAdapter.rawQuery(sql, null);
		// An empty table makes moveToLast return false and no update runs.
		if (cursor.moveToLast()) {
			for (int i = 1; i < cursor.getInt(0) + 1; i++) {
				sql = "UPDATE download SET pauseflag=?"
						+ " WHERE _id=?";
				dbAdapter.execSQL(sql, new Object[] { 1, i });
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	public boolean parseAPK(String archiveFilePath) {
		// Returns true only when the package manager can parse package info from the archive at
		// the given path.
		PackageManager pm = getPackageManager();
		// getPackageArchiveInfo Android内部封装的方法，可以bang助获得APK具体信息
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);
		if (info == null) {
			return false;
		}
		return true;
	}

	/**
	 * 从软件信息页面返回时调用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 redraws rows so getView re-reads download records changed on the detail page;
		// result 3 only shows a hint.
		switch (resultCode) {
		case 1:
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case 3:
			Toast.makeText(this, "点击刷新试试", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 更新显示数据
	 * 
	 * @param flagPosition
	 *            正下载列表中的位置
	 * @param progress
	 *            下载进度
	 * @param curSize
	 *            正下载数据包的大小
	 * @param curSpeed
	 *            下载速度
	 */
	private void updateView(int flagPosition, int progress, float curSize,
			float curSpeed) {
		// 获取列表可见区间第一个列表项对象的位置
		int visiblePos = listView.getFirstVisiblePosition();
		// 计算出参数flagPosition和visiblePos的差值
		int offset = flagPosition - visiblePos;
		// 如果该值大于等于0，可正常显示进度
		if (offset >= 0) {
			// 得到listView中需要更新的列表项对象
			View view = listView.getChildAt(offset);
			// With the first visible row at 10 and flagPosition 12 the offset is 2 and the third
			// child is updated; rows above the visible range give a negative offset and rows below
			// it a null child, so both are skipped.
			if (view != null) {
				// 得到列表项中显示的进度条对象
				softwareCache = (SoftwareViewCache) view.getTag();

				// The row's SoftwareViewCache comes from the view tag set in getView.
				softwareCache.progressBar.setProgress(progress);
				softwareCache.download_speed.setText(curSize + "M");
				// The size is shown with an M suffix and the speed is truncated to an int with a
				// KS/s suffix.
				softwareCache.soft_download_stute.setText((int) curSpeed
						+ "KS/s");

			}
		}
	}

	/**
	 * @param position
	 *            显示的位置
	 * @param progress
	 *            进度
	 * @param curSize
	 *            数据大小
	 */
	private void showProgressRow(int position, int progress, float curSize) {
		// 获取列表可见区间第一个列表项对象的位置
		int visiblePos = listView.getFirstVisiblePosition();
		// 计算出参数position和visiblePos的差值
		int offset = position - visiblePos;
		// 如果该值大于等于0，可正常显示进度
		if (offset >= 0) {
			// 得到listView中需要更新的列表项对象
			View view = listView.getChildAt(offset);
			if (view != null) {
				// 得到列表项中显示的进度条对象
				softwareCache = (SoftwareViewCache) view.getTag();
				// Hides the message area, shows size and progress, and labels the row paused,
				// using the same visible-row offset rule as updateView.
				softwareCache.msgLayout.setVisibility(View.GONE);
				softwareCache.sizeLayout.setVisibility(View.VISIBLE);
				softwareCache.progressLayout.setVisibility(View.VISIBLE);

				softwareCache.soft_download_stute.setText("暂停中");
				softwareCache.progressBar.setProgress(progress);
				softwareCache.download_speed.setText(curSize + "M");

			}
		}
	}

	/**
	 * 更新显示数据
	 * 
	 * @param position
	 *            列表中的位置
	 */
	private void showMessageRow(int position) {
		// 获取列表可见区间第一个列表项对象的位置
		int visiblePos = listView.getFirstVisiblePosition();
		// 计算出参数position和visiblePos的差值
		int offset = position - visiblePos;
		// 如果该值大于等于0，可正常显示
		if (offset >= 0) {
			// 得到listView中需要更新的列表项对象
			View view = listView.getChildAt(offset);
			if (view != null) {
				softwareCache = (SoftwareViewCache) view.getTag();
				// The reverse of showProgressRow: only the message area is shown; used for a
				// complete local APK in status 7 or an installed package.
				softwareCache.msgLayout.setVisibility(View.VISIBLE);
				softwareCache.sizeLayout.setVisibility(View.GONE);
				softwareCache.progressLayout.setVisibility(View.GONE);

			}
		}

	}

	/**
	 * 销毁此页面时调用
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// progressReceiver is unregistered only if an item click registered it, since
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		if (isRegister) {
			unregisterReceiver(progressReceiver);
		}
		unregisterReceiver(mInstallReceiver);
		unregisterReceiver(downloadReceiver);
	}

	/**
	 * 当页面为前台运行时调用
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Redrawing on resume makes getView re-read every visible row's download record.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 定义适配器类
	 */
	private class PageableAdapter extends
			AbstractPageableAdapter<SoftwareBean> {
		public PageableAdapter(ListView listView, Context context,
				int loadingViewResourceId, int reloadViewResourceId,
				AbstractDataLoaderHandler<SoftwareBean> handler) {
			// Passes the list, loading and reloading layouts and the data handler to the base
			// paging adapter.
			super(listView, context, loadingViewResourceId,
					reloadViewResourceId, handler);
		}

		/**
		 * 显示列表视图
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is inflated on every call and convertView is not reused, so each row gets its
			// own SoftwareViewCache as its tag, which updateView, showProgressRow and
			// showMessageRow read back.
			View view = getLayoutInflater().inflate(
					com.game.jinjuzigame.R.layout.it_software, parent, false);
			softwareCache = new SoftwareViewCache(view);

			// Each cache field is filled from its getter before use, because the row methods read
			// the fields directly.
			softwareCache.sofeinfor_name = softwareCache.getSofeinfor_name();
			softwareCache.download_number = softwareCache.getDownload_number();
			softwareCache.soft_size = softwareCache.getSoft_size();
			softwareCache.soft_money = softwareCache.getSoft_money();
			softwareCache.soft_progress = softwareCache.getSoft_progress();
			softwareCache.soft_update = softwareCache.getSoft_update();
			softwareCache.download_speed = softwareCache.getDownload_speed();
			softwareCache.soft_size_downloading = softwareCache
					.getSoft_size_downloading();
			softwareCache.soft_download_stute = softwareCache
					.getSoft_download_stute();
			softwareCache.progressBar = softwareCache.getProgressBar();
			softwareCache.sofeinfor_sta1 = softwareCache.getSofeinfor_sta1();
			softwareCache.sofeinfor_sta2 = softwareCache.getSofeinfor_sta2();
			softwareCache.sofeinfor_sta3 = softwareCache.getSofeinfor_sta3();
			softwareCache.sofeinfor_sta4 = softwareCache.getSofeinfor_sta4();
			softwareCache.sofeinfor_sta5 = softwareCache.getSofeinfor_sta5();
			softwareCache.msgLayout = softwareCache.getMsgLayout();
			softwareCache.sizeLayout = softwareCache.getSizeLayout();
			softwareCache.progressLayout = softwareCache.getProgressLayout();

			view.setTag(softwareCache);

			SoftwareBean bean = getItem(position);
			// These defaults describe an entry with no download record: status -1, both sizes 0,
			// and the bean's package name.
			int status = -1;
			long dsize = 0;
			long size = 0;
			package_ = bean.packageName;
			String sql = "SELECT status,dsize,size,pauseflag,_package from download"
					+ " WHERE softId=" + bean._id;
			Cursor cursor = dbAdapter.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				status = cursor.getInt(0);
				dsize = cursor.getLong(1);
				size = cursor.getLong(2);
				cursor.getInt(3);
				package_ = cursor.getString(4);
			}
			cursor.close();
			// Progress is downloaded bytes as a percentage of the recorded size, so 5242880 of
			// 10485760 gives 50; with no record both are 0, the float division gives NaN and the
			// int cast turns it into 0.
			int progress = (int) ((dsize * 100.0f) / size);
			// Integer division converts bytes to whole megabytes, so 5242880 becomes 5 and
			// anything under 1048576 becomes 0.
			dsize = (((dsize / 1024)) / 1024);
			// The local APK is expected in the "soft" directory and named after the package.
			mFile = new File(
					MarketConstants
							.MkDir("soft")
							+ package_ + ".apk");

			// The layout switch is posted rather than applied here, so it runs after getView has
			// returned and the row can be found through getChildAt.
			if (status == 2 || status == 1) {
				Message msg = new Message();
				msg.what = 7;
				Bundle bundle = new Bundle();
				bundle.putInt("progress", progress);
				bundle.putFloat("curentSize", dsize);
				bundle.putInt("afterShow", position);
				msg.setData(bundle);
				downLoadHandler.sendMessage(msg);

			} else if (status == 3) {
				Message msg = new Message();
				msg.what = 7;
				Bundle bundle = new Bundle();
				bundle.putInt("progress", progress);
				bundle.putFloat("curentSize", dsize);
				bundle.putInt("afterShow", position);
				msg.setData(bundle);
				downLoadHandler.sendMessage(msg);
			} else if (status == 6) {
				Message msg = new Message();
				msg.what = 7;
				Bundle bundle = new Bundle();
				bundle.putInt("progress", progress);
				bundle.putFloat("curentSize", dsize);
				bundle.putInt("afterShow", position);
				msg.setData(bundle);
				downLoadHandler.sendMessage(msg);

			} else if (status == 7 && mFile != null && mFile.exists()
					&& size == mFile.length()) {
				Message msg = new Message();
				msg.what = 8;
				Bundle bundle = new Bundle();
				bundle.putInt("beforShow", position);
				msg.setData(bundle);
				downLoadHandler.sendMessage(msg);
			} else if (AppUtils.checkApkExist(ActivityTypeInfoList.this,
					package_)) {
				Message msg = new Message();
				msg.what = 8;
				Bundle bundle = new Bundle();
				bundle.putInt("beforShow", position);
				msg.setData(bundle);
				downLoadHandler.sendMessage(msg);
			}

			ImageView imgIcon = softwareCache.getSofeinfor_head();
			// Tagging the icon view with its URL lets the async callback find it with
			// findViewWithTag; if no view in the list carries that tag any more, the callback does
			// nothing.
			imgIcon.setTag(bean.icon);

			Drawable cachedImage = imageLoader.loadDrawable(bean.icon,
					getContext(), true,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								final String imageUrl) {

							// 根据Url标签获取图像控件
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);

							if (imageViewByTag != null) {
								if (imageDrawable != null) {
									// 当前图像存在不等于空，否则使用默认如果是空
									imageViewByTag
											.setImageDrawable(imageDrawable);

								} else {
									imageViewByTag
											.setImageResource(R.drawable.icon_empty);
								}
							}
						}
					});

			// A drawable already in the loader's cache is shown at once; otherwise the placeholder
			// stays until the callback runs.
			if (cachedImage == null) {
				imgIcon.setImageResource(R.drawable.icon_empty);

			} else {
				imgIcon.setImageDrawable(cachedImage);
			}

			softwareCache.sofeinfor_name.setText(bean.sofeinfor_name);
			softwareCache.soft_size.setText(bean.soft_size + "");
			softwareCache.soft_money.setText(bean.soft_money + "");
			softwareCache.soft_progress.setText(bean.soft_progress + "");
			softwareCache.soft_size_downloading.setText(bean.soft_size);
			softwareCache.download_number.setText(bean.download_number);
			softwareCache.soft_update.setText(bean.updateMsg);

			// bean.avg fills that many stars from the left, so 3 fills the first three; any value
			// outside 0 to 5 fills all five, and unfilled stars keep the layout's image.
			switch (bean.avg) {
			case 5:
				softwareCache.sofeinfor_sta1
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta2
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta3
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta4
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta5
						.setImageResource(R.drawable.star_big_one);
				break;
			case 4:
				softwareCache.sofeinfor_sta1
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta2
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta3
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta4
						.setImageResource(R.drawable.star_big_one);
				break;
			case 3:
				softwareCache.sofeinfor_sta1
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta2
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta3
						.setImageResource(R.drawable.star_big_one);
				break;
			case 2:
				softwareCache.sofeinfor_sta1
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta2
						.setImageResource(R.drawable.star_big_one);
				break;
			case 1:
				softwareCache.sofeinfor_sta1
						.setImageResource(R.drawable.star_big_one);
				break;
			case 0:
				break;
			default:
				softwareCache.sofeinfor_sta1
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta2
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta3
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta4
						.setImageResource(R.drawable.star_big_one);
				softwareCache.sofeinfor_sta5
						.setImageResource(R.drawable.star_big_one);
				break;
			}

			return view;
		}
	}

	public class InstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The new helper also replaces the activity's shared dbAdapter for all later queries.
			dbAdapter = new DBAdapter(context);
			// 安装的包对应列表中的哪个软件
			int installedId = -1;
			// Matches the installed package against every loaded bean; if several share it the
			// last one's id wins, and -1 means the package is not in the list.
			for (SoftwareBean bean : handler.getValues()) {
				if (bean.packageName.equals(intent.getData().getSchemeSpecificPart())) {
					installedId = bean._id;
				}
			}
			// The record is deleted and the notification with the same id cancelled, so the redraw
			// shows the entry with no download state.
			if (installedId != -1 && dbAdapter.getDatabase().isOpen()) {
				NotificationManager manager = (NotificationManager) context
				.getSystemService(NOTIFICATION_SERVICE);
				String sql = "delete from download where softId=?";
				dbAdapter.execSQL(sql, new Object[]{installedId});
				manager.cancel(installedId);
				adapter.notifyDataSetChanged();
				Toast.makeText(ActivityTypeInfoList.this, "安装成功", Toast.LENGTH_SHORT)
				.show();
				// 发起请求，通知安装完成
				if ("安装".equals(MarketConstants.action)
						&& String.valueOf(installedId).equals(MarketConstants.activityId)) {
					installSuccessRequest();
				}
			}
		}
	}

	private void installSuccessRequest() {
		// The request runs on a new thread because Android forbids network access on the main
		// thread, where this receiver is called.
		new Thread() {
			@Override
			public void run() {
				// 拼装请求参数
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				// Sends the mobile number and uid saved in onCreate together with the activity id
				// and sort id from MarketConstants.
				list.add(new KeyValueCollection("mobile",
						MarketConstants.mobileNo));
				list.add(new KeyValueCollection("uid", MarketConstants.Uid));
				list.add(new KeyValueCollection("activity_id",
						MarketConstants.activityId));
				list.add(new KeyValueCollection("sort_id", String
						.valueOf(MarketConstants.sortId)));

				HttpTool.sendRequest("http://api.example/api/APP/donelog_notify.php",
						list, MarketConstants.mobileNo,
						"donelog_notify");
			}
		}.start();
	}

}
