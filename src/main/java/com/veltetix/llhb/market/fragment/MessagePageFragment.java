/*
 * Shows a pageable list of software items and keeps each row in step with a local "download"
 * table, a download service and package installs. Broadcast receivers turn download broadcasts
 * into Messages for downLoadHandler. The handler then calls updateView, afterShow or beforeShow to
 * change only the row at a given list position. getView reads each item's download record and
 * posts messages 7 or 8 so the row shows paused progress or plain info. onCreateView runs initView
 * before initData, and the receivers they register are unregistered in onDestroy. InstallReceiver
 * removes the download record of an installed package, refreshes the list and reports the install
 * on a background thread.
 */
package com.veltetix.llhb.market.fragment;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.veltetix.llhb.R;
import com.game.jinjuzigame.bean.AsyncImageLoader;
import com.veltetix.llhb.game.bean.SoftwareBean;
import com.veltetix.llhb.game.bean.SoftwareViewCache;
import com.veltetix.llhb.game.db.DBAdapter;
import com.veltetix.llhb.game.main.SoftWareInfo;
import com.game.jinjuzigame.page.AbstractDataLoaderHandler;
import com.game.jinjuzigame.page.AbstractPageableAdapter;
import com.veltetix.llhb.game.page.SoftwareDataLoaderHandler;
import com.veltetix.llhb.game.service.DownloadService;
import com.game.jinjuzigame.util.AppUtils;
import com.veltetix.llhb.game.util.MarketConstants;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.veltetix.llhb.tools.HttpTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Row views reach handler code only through the SoftwareViewCache set as each row's tag, so
 * getView and the three show methods must agree on that tag.
 */
public class MessagePageFragment extends SherlockFragment implements
		View.OnClickListener {

	public static final String TAG = "HOME_MessagePageFragment";

	/**
	 * Root layout from onCreateView; initView looks up the list inside it, so it must be set
	 * first.
	 */
	private View view;

	private String name;

	private DBAdapter dbAdapter;

	/**
	 * Assigned only by message 1; initView passes its current value to NotificationManager.cancel.
	 */
	private int softId;

	private String dPath;

	private String size;

	private String version;

	private int position;

	/* 图标缓存对象 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	/* 分页加载 */
	private PageableAdapter adapter;
	/* 软件缓存 */
	private SoftwareViewCache softwareCache;

	/* 下载类型 */
	private int typeId;

	private File mFile;

	/**
	 * Overwritten by message 1 and by getView when a record is found; getView builds mFile from
	 * it.
	 */
	private String package_;

	private SoftwareDataLoaderHandler handler;

	private ListView listView;

	private InstallReceiver mInstallReceiver;

	/**
	 * Set once progressReceiver has been registered, so onDestroy only unregisters it in that
	 * case.
	 */
	private boolean isRegister = false;

	/**
	 * Last position taken from a download broadcast, or -1 when the extra is absent.
	 */
	private int flagPosition;

	@SuppressLint("HandlerLeak")
	Handler downLoadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 记录下载任务并启动下载服务
				softId = msg.getData().getInt("softId");
				name = msg.getData().getString("name");
				package_ = msg.getData().getString("package_");
				version = msg.getData().getString("version");
				dPath = msg.getData().getString("dPath");
				position = msg.getData().getInt("flagPosition");
				size = msg.getData().getString("size");
				// The base URL is prefixed to the relative path read from the bundle.
				dPath = "https://downloads.example/client/upload/software/"
						+ dPath;
				// A record is inserted only when none exists for this softId, so repeated start
				// requests add no duplicate rows.
				String sql = "SELECT softId FROM download WHERE softId="
						+ softId;
				Cursor cursor = dbAdapter.rawQuery(sql, null);
				if (cursor.getCount() == 0) {
					// Values in order are status 2, pauseflag 1 and dsize 0, with the size string
					// in ssize, 0 in size, and empty spath and iurl.
					sql = "INSERT INTO download (softId,name,_package,version,spath,durl,iurl,status,pauseflag,dsize,ssize,size) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
					dbAdapter.execSQL(sql, new Object[] { softId, name,
							package_, version, "", dPath, "",
							2, 1,
							0, size, 0 });
				}
				cursor.close();
				if (dPath != null) {
					// The service gets the full URL, softId, package name and list position, so
					// its later broadcasts can be matched to the right row.
					Intent intent = new Intent(getActivity(),
							DownloadService.class);
					intent.putExtra("path", dPath);
					intent.putExtra("softId", softId);
					intent.putExtra("package_", package_);
					intent.putExtra("flagPosition", position);
					getActivity().startService(intent);
				} else {
					Toast.makeText(getActivity(), "请稍后下载", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 2:
				Toast.makeText(getActivity(), "下载出错,请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getActivity(), "root权限获取失败，将进行普通安装",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				// 更新进度条
				updateView(msg.getData().getInt("flagPosition"), msg.getData()
						.getInt("progress"), msg.getData().getFloat(
						"curentSize"), msg.getData().getFloat("curSpeed"));
				break;
			case 7:
				// 更新暂停图标
				afterShow(msg.getData().getInt("afterShow"), msg.getData()
						.getInt("progress"),
						msg.getData().getFloat("curentSize"));
				break;
			case 8:
				// 显示软件信息，隐藏进度
				beforeShow(msg.getData().getInt("beforShow"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Turns each download broadcast into message 4, so the row is changed on the handler's thread.
	 * With flagPosition -1 and first visible row 0, the offset is -1 and updateView ignores it.
	 */
	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getIntExtra("progress", 0);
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
			downLoadHandler.sendMessage(msg);
		}

	};

	/**
	 * Registered per item on click. It refreshes the whole list for progress 105, 101, 1000, -2 or
	 * 1100 and ignores any other value.
	 */
	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getIntExtra("progress", 0);
			if (progress == 105) {
				adapter.notifyDataSetChanged();
			}
			if (progress == 101) {
				adapter.notifyDataSetChanged();
			}
			if (progress == 1000
					|| progress == -2
					|| progress == 1100) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.market_fragment_main_message,
				container, false);
		initView();
		initData();
		return view;
	}

	private class PageableAdapter extends
			AbstractPageableAdapter<SoftwareBean> {

		public PageableAdapter(ListView listView, Context context, int idLoading,
				int idReloading,
				AbstractDataLoaderHandler<SoftwareBean> abstractDataLoaderHandler) {
			super(listView, context, idLoading, idReloading, abstractDataLoaderHandler);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, so each row gets its own cache object as its
			// tag.
			convertView = getActivity().getLayoutInflater().inflate(
					R.layout.game_software, parent, false);
			softwareCache = new SoftwareViewCache(convertView);

			// Each view is copied from its getter into a public field, so the show methods can use
			// the fields straight from the tag.
			softwareCache.sofeinfor_name = softwareCache.getSofeinfor_name();

			softwareCache.download_number = softwareCache.getDownload_number();

			softwareCache.soft_size = softwareCache.getSoft_size();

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

			convertView.setTag(softwareCache);

			SoftwareBean bean = getItem(position);
			// Looks up this item's record by its id. When there is none, status stays -1 and both
			// sizes stay 0.
			String sql = "SELECT status,dsize,size,pauseflag,_package from download WHERE softId="
					+ bean._id;
			Cursor cursor = dbAdapter.rawQuery(sql, null);
			int status = -1;
			long dsize = 0;
			long size = 0;
			if (cursor.moveToFirst()) {
				status = cursor.getInt(0);
				dsize = cursor.getLong(1);
				size = cursor.getLong(2);
				package_ = cursor.getString(4);
			}
			cursor.close();
			// Percent done. For example, dsize 5242880 of 10485760 gives 50. With both sizes 0 the
			// float result is NaN, which casts to 0.
			int progress = (int) (dsize * 100.00f / (float) size);
			// Integer division to whole megabytes, so 5242880 becomes 5 and 1572864 becomes 1.
			dsize = dsize / (1024 * 1024);
			mFile = new File(MarketConstants.MkDir("soft") + package_ + ".apk");
			// Statuses 1 and 2, and 3 and 6 below, post the same message 7. The row is changed
			// when the handler runs, after this view has been returned and attached.
			if (status == 2
					|| status == 1) {
				Message msg = new Message();
				msg.what = 7;
				Bundle bundle = new Bundle();
				bundle.putInt("progress", progress);
				bundle.putFloat("curentSize", dsize);
				bundle.putInt("afterShow", position);
				msg.setData(bundle);
				downLoadHandler.sendMessage(msg);
			} else if (status == 3 || status == 6) {
				Message msg = new Message();
				msg.what = 7;
				Bundle bundle = new Bundle();
				bundle.putInt("progress", progress);
				bundle.putFloat("curentSize", dsize);
				bundle.putInt("afterShow", position);
				msg.setData(bundle);
				downLoadHandler.sendMessage(msg);
			} else if (status == 7) {
				if (mFile != null && mFile.exists() && size == mFile.length()) {
					Message msg = new Message();
					msg.what = 8;
					Bundle bundle = new Bundle();
					bundle.putInt("beforShow", position);
					msg.setData(bundle);
					downLoadHandler.sendMessage(msg);
				} else {
					if (AppUtils.checkApkExist(getActivity(), package_)) {
						Message msg = new Message();
						msg.what = 8;
						Bundle bundle = new Bundle();
						bundle.putInt("beforShow", position);
						msg.setData(bundle);
						downLoadHandler.sendMessage(msg);
					}
				}

			} else {
				if (AppUtils.checkApkExist(getActivity(), package_)) {
					Message msg = new Message();
					msg.what = 8;
					Bundle bundle = new Bundle();
					bundle.putInt("beforShow", position);
					msg.setData(bundle);
					downLoadHandler.sendMessage(msg);
				}
			}
			ImageView imgIcon = softwareCache.getSofeinfor_head();
			// The icon URL is used as a tag, so the async callback can find the view with
			// findViewWithTag. The callback skips the view if that row no longer shows this URL.
			imgIcon.setTag(bean.icon);
			Drawable cachedImage = imageLoader.loadDrawable(bean.icon, getContext(),
					true, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								if (imageDrawable != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								} else {
									imageViewByTag
											.setImageResource(R.drawable.icon_empty);
								}
							}
						}
					});
			// A cached drawable is shown at once; otherwise the placeholder is shown until the
			// callback sets the image.
			if (cachedImage == null) {
				imgIcon.setImageResource(R.drawable.icon_empty);
			} else {
				imgIcon.setImageDrawable(cachedImage);
			}

			softwareCache.sofeinfor_name.setText(bean.sofeinfor_name);
			softwareCache.soft_size.setText(bean.soft_size + "M");
			softwareCache.soft_size_downloading.setText(bean.soft_size + "M");
			softwareCache.download_number.setText(bean.download_number);
			softwareCache.soft_update.setText(bean.updateMsg);
			return convertView;
		}

	}

	 private void initView() {
		// Type 3 is passed to the loader handler to choose which software list is paged.
		typeId = 3;

		dbAdapter = new DBAdapter(getActivity());

		if (dbAdapter.getDatabase().isOpen()) {
			NotificationManager manager = (NotificationManager) getActivity()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the notification whose id equals softId.
			manager.cancel(softId);
		}
		listView = (ListView) view.findViewById(R.id.ac_game_list);

		handler = new SoftwareDataLoaderHandler(getActivity(), typeId);
		adapter = new PageableAdapter(listView, getActivity(), R.layout.loading,
				R.layout.reloading, handler);

		listView.setSelector(R.drawable.list_selector_background);
		listView.setAdapter(adapter);
		// The adapter also listens to scrolling, which drives loading of the next page.
		listView.setOnScrollListener(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position >= 0) {
					// Reads the bean from the loader's list at the clicked position.
					ArrayList<SoftwareBean> values = handler.getValues();
					SoftwareBean bean = values.get(position);
					// 接收该游戏的下载进度
					getActivity().registerReceiver(progressReceiver, new IntentFilter(
							"com.veltetix.llhb.game.SoftWareIntroduceFragment.progressReceiver" + bean._id));
					isRegister = true;
					Intent intent = new Intent(getActivity(), SoftWareInfo.class);
					intent.putExtra("softId", bean._id);
					intent.putExtra("flagPosition", position);
					// Opens the detail screen with request code 2.
					startActivityForResult(intent, 2);
				}
			}
		});
		IntentFilter installFilter = new IntentFilter("android.intent.action.PACKAGE_INSTALL");
		installFilter.addAction("android.intent.action.PACKAGE_ADDED");
		installFilter.addDataScheme("package");

		IntentFilter downloadFilter = new IntentFilter();
		// Receives progress broadcasts for every download.
		downloadFilter.addAction("com.veltetix.llhb.game.service.DownloadReceiver");
		getActivity().registerReceiver(downloadReceiver, downloadFilter);
		String sql = "SELECT * FROM  download";
		Cursor cursor = dbAdapter.rawQuery(sql, null);
		// Column 0 of the last row is used as the upper bound. For example, if it holds 4, rows
		// with _id 1 to 4 get pauseflag 1. An empty table changes nothing.
		if (cursor.moveToLast()) {
			for (int i = 1; i < cursor.getInt(0) + 1; i++) {
				sql = "UPDATE download SET pauseflag=?  WHERE _id=?";
				dbAdapter.execSQL(sql, new Object[] { 1, i });
			}
		}
		cursor.close();
	}

	private void initData() {
		mInstallReceiver = new InstallReceiver();
		// Listens for package add and install broadcasts; the package scheme is needed because
		// these broadcasts carry a package: URI.
		IntentFilter installFilter = new IntentFilter(
				"android.intent.action.PACKAGE_INSTALL");
		installFilter.addAction("android.intent.action.PACKAGE_ADDED");
		installFilter.addDataScheme("package");
		getActivity().registerReceiver(mInstallReceiver, installFilter);
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is checked because progressReceiver is only registered once an item has been
		// clicked.
		if (isRegister) {
			getActivity().unregisterReceiver(progressReceiver);
		}
		getActivity().unregisterReceiver(downloadReceiver);
		getActivity().unregisterReceiver(mInstallReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding makes getView read each record's status again, so rows reflect changes made
		// while the fragment was hidden.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 更新下载进度
	 */
	private void updateView(int position, int progress, float curSize,
			float curSpeed) {
		// Turns the adapter position into a child index, because only visible rows exist as
		// children. For example, position 7 with first visible 5 gives child 2. Rows above the
		// screen give a negative offset, and rows below give a null child, so both are ignored.
		int visiblePosition = listView.getFirstVisiblePosition();
		int offset = position - visiblePosition;
		if (offset >= 0) {
			View view = listView.getChildAt(offset);
			if (view == null) {
				return;
			}
			softwareCache = (SoftwareViewCache) view.getTag();
			softwareCache.progressBar.setProgress(progress);
			softwareCache.download_speed.setText(String.valueOf(curSize)
					+ "M");
			softwareCache.soft_download_stute.setText(String
					.valueOf((int) curSpeed) + "KS/s");
		}

	}

	/**
	 * 暂停图标显示
	 */
	private void afterShow(int position, int progress, float curSize) {
		// Same position-to-child mapping as updateView.
		int visiblePosition = listView.getFirstVisiblePosition();
		int offset = position - visiblePosition;

		if (offset >= 0) {
			View view = listView.getChildAt(offset);
			if (view == null) {
				return;
			}
			softwareCache = (SoftwareViewCache) view.getTag();
			// Hides the info block and shows the size and progress blocks with the paused text.
			softwareCache.msgLayout.setVisibility(View.GONE);
			softwareCache.sizeLayout.setVisibility(View.VISIBLE);
			softwareCache.progressLayout.setVisibility(View.VISIBLE);
			softwareCache.soft_download_stute.setText("暂停中");
			softwareCache.progressBar.setProgress(progress);
			softwareCache.download_speed.setText(String.valueOf(curSize)
					+ "M");
		}
	}

	/**
	 * 显示软件信息，隐藏进度
	 */
	private void beforeShow(int position) {
		// Same position-to-child mapping as updateView.
		int visiblePosition = listView.getFirstVisiblePosition();
		int offset = position - visiblePosition;
		if (offset >= 0) {
			View view = listView.getChildAt(offset);
			if (view == null) {
				return;
			}
			softwareCache = (SoftwareViewCache) view.getTag();
			// The reverse of afterShow: info shown, size and progress hidden.
			softwareCache.msgLayout.setVisibility(View.VISIBLE);
			softwareCache.sizeLayout.setVisibility(View.GONE);
			softwareCache.progressLayout.setVisibility(View.GONE);
		}

	}

	 private void installSuccessRequest(){
	     // The request runs on its own thread because Android does not allow network calls on the
	     // main thread.
	     new Thread() {
	
	         @Override
	         public void run() {
	             // Sends the mobile number, uid and activity id from MarketConstants as key-value
	             // pairs.
	             List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
	             // 初始化个人信息参数
	             list.add(new KeyValueCollection("mobile", MarketConstants.mobileNo));
	             list.add(new KeyValueCollection("uid", MarketConstants.Uid));
	             list.add(new KeyValueCollection("activity_id", MarketConstants.activityId));
	             // 上传APP下载成功接口
	             HttpTool.sendRequest("http://notify.example/api/game/donelog_notify.php", list, MarketConstants.mobileNo,
	                     "donelog_notify");
	         }
	     }.start();
	 }

	 public class InstallReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces the shared dbAdapter field with one opened on the receiver's context.
			dbAdapter = new DBAdapter(context);
			if (dbAdapter.getDatabase().isOpen()) {
				NotificationManager manager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// 按安装的包名找到它的下载记录和通知
				String installed = intent.getData().getSchemeSpecificPart();
				// The stored softId is also the notification id, as in initView, so that
				// download's notification is cancelled.
				Cursor cursor = dbAdapter.rawQuery("SELECT softId FROM download WHERE _package=?", new String[] { installed });
				if (cursor.moveToFirst()) {
					manager.cancel(cursor.getInt(0));
				}
				cursor.close();
				// Deletes every record for the package, so rebinding shows the row as installed
				// instead of downloading.
				String sql = "delete from download where _package=?";
				dbAdapter.execSQL(sql, new Object[] { installed });
				// Refreshes all rows so they reread their records after the delete.
				adapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "安装成功", Toast.LENGTH_SHORT).show();
				
				//安装成功上传APP下载成功接口
				installSuccessRequest();
			}
		}
	
	}
}
