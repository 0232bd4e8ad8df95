/*
 * Shows the detail page for one downloadable game and drives the download footer beneath it. After
 * the activity is created, a background task fetches the game description by softId. It fills the
 * text, icon and screenshot gallery, then resetBtn reads the local download table to pick which
 * footer panel is visible. Footer clicks start, pause, resume or cancel the download by sending
 * intents to DownloadService with a flag extra. Two broadcast receivers feed progress back and
 * switch to the open state after a package install. The context and softId fields are set only by
 * the two-argument constructor and are read from onActivityCreated on.
 */
package com.veltetix.llhb.game;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.llhb.R;
import com.veltetix.llhb.game.adapter.GamePhotosAdapter;
import com.game.jinjuzigame.bean.AsyncImageLoader;
import com.veltetix.llhb.game.db.DBAdapter;
import com.veltetix.llhb.game.main.SoftWareInfo;
import com.veltetix.llhb.game.service.DownloadService;
import com.game.jinjuzigame.util.AppUtils;
import com.veltetix.llhb.game.util.MarketConstants;
import com.veltetix.llhb.game.util.MarketUtils;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.veltetix.llhb.tools.HttpTool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Footer state is shown by making exactly one of the eight footer LinearLayouts visible. Every
 * show and click method, the handler and each resetBtn branch set all eight, so a new panel has to
 * be added to each of them.
 */
@SuppressLint("ValidFragment")
public class SoftWareIntroduceFragment extends Fragment implements View.OnClickListener{

	/**
	 * Host activity, set only by the two-argument constructor; footer views, services, dialogs and
	 * receivers all go through it.
	 */
	private FragmentActivity context;
	/**
	 * The fragment's own inflated layout from onCreateView; initView and reLoad look up views in
	 * it, while the footer is looked up in the activity.
	 */
	private View view;
	private GamePhotosAdapter gamePhotoAdapter;
	private TextView download_number;// 下载人数
	private TextView game_size; // 大小
	private TextView game_kind; // 分类
	private TextView game_version; // 版本
	private TextView game_introduction;// 游戏介绍 
	private ImageView sofeinfor_head; //游戏图标
	private Gallery gallery;
	/**
	 * Gallery item size in pixels, computed in onActivityCreated and passed to GamePhotosAdapter.
	 */
	private int height;
	private int width;
	private JSONArray photosArray;
	/**
	 * Download URL from the detail JSON; null until LoadDetailTask succeeds.
	 */
	private String dPath;//下载路径
	/**
	 * flagPosition extra from the host intent, forwarded to DownloadService on start and on
	 * resume.
	 */
	private int position;
	/**
	 * Expected APK location under the soft directory, named after package_. It is null until the
	 * details load, so until then resetBtn decides from the install check alone.
	 */
	private File mFile;
	/**
	 * Read from the isgetroot preferences only when a progress value of 101 arrives. When true, a
	 * downloaded but not installed package shows the installing panel instead of the install
	 * panel.
	 */
	private boolean isroot=false;
	private LinearLayout software_info_foot;
	private TextView sofeinfor_name;
	/**
	 * Detail fields from the JSON. size stays the text the server sent and is also written to the
	 * ssize column when the download row is inserted.
	 */
	private String size,remark,kind,version,name,package_;
	private ProgressBar progressBar_foot2,progressBar_foot3,progressBar_foot4
	,progressBar_foot5;

	/**
	 * Clickable areas inside the footer panels, all routed to onClick.
	 */
	private RelativeLayout software_info_foot2_button_pause,
							software_info_foot3_button_load,
							software_info_foot4_button_downing,
							software_info_foot5_button_networkFaied,
							software_info_foot6_button_install,
							software_info_foot7_button_installing,
							software_info_foot1_button_down,
							software_info_foot8_button_open,
							software_info_foot_cancle_2,
							software_info_foot_cancle_3,
							software_info_foot_cancle_4,
							software_info_foot_cancle_5;
	private LinearLayout software_info_foot1_down,
						 software_info_foot4_downing,
						 software_info_foot3_load,
						 software_info_foot2_pause,
						 software_info_foot5_networkFaied,
						 software_info_foot6_install,
						 software_info_foot7_installing,
						 software_info_foot8_open;
	
	/**
	 * Loads the game icon; onPostExecute shows how an immediate result and a later callback are
	 * each applied.
	 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	/**
	 * Created on the main thread in onActivityCreated, so its messages are handled on the main
	 * thread and may touch views.
	 */
	private Handler downLoadHandler;
	private TextView software_info_foot2_text;
	private TextView software_info_foot4_text;
	
	/**
	 * Last footer action: 3 after a download click, 4 after a start or resume, 2 after a pause.
	 * The cancel branch forces 4 when the row is downloading or waiting and passes the value to
	 * SoftWareCancleDialog.
	 */
	private int flag;
	/**
	 * Base broadcast action; the receiver registers it with softId appended, so softId 12 listens
	 * to this action followed by 12.
	 */
	private static final String ACTION_INTENT = "com.veltetix.llhb.game.SoftWareIntroduceFragment.progressReceiver";
	private int progress;
	/**
	 * Game id. It is used as the download row key, the service extra, the notification id and the
	 * broadcast action suffix.
	 */
	private int softId;
	/**
	 * Opened in onActivityCreated and replaced by installReceiver; every footer query reads the
	 * download table through it.
	 */
	private DBAdapter dbAdapter;
	
	public boolean isCancleToContinu1;
	
	/**
	 * Wires the page in this order: detail views, the async detail load, then footer views,
	 * listeners and receivers. LoadDetailTask.onPostExecute runs on the main thread only after
	 * this method returns, so dbAdapter and the footer fields that resetBtn needs are set by then.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		// Example: a 720 by 1280 screen gives width 720/3+50 = 290 and height 1280/4+150 = 470.
		width = MarketUtils.getScreenWidth(context) / 3 + 50;
		height = MarketUtils.getScreenHeight(context) / 4 + 150;
		new LoadDetailTask().execute();
		// Defaults to 0 when the launching intent has no flagPosition.
		position = context.getIntent().getIntExtra("flagPosition", 0);
		dbAdapter = new DBAdapter(context);
		
		// Footer panels live in the activity layout, so they are looked up through context rather
		// than view.
		software_info_foot1_down = (LinearLayout) context.findViewById(R.id.software_info_foot1_down);
		software_info_foot4_downing = (LinearLayout) context.findViewById(R.id.software_info_foot4_downing);
		software_info_foot3_load = (LinearLayout) context.findViewById(R.id.software_info_foot3_load);
		software_info_foot2_pause = (LinearLayout) context.findViewById(R.id.software_info_foot2_pause);
		software_info_foot5_networkFaied = (LinearLayout) context.findViewById(R.id.software_info_foot5_networkFaied);
		software_info_foot6_install = (LinearLayout) context.findViewById(R.id.software_info_foot6_install);
		software_info_foot7_installing = (LinearLayout) context.findViewById(R.id.software_info_foot7_installing);
		software_info_foot8_open = (LinearLayout) context.findViewById(R.id.software_info_foot8_open);
		
		software_info_foot1_button_down = (RelativeLayout) context.findViewById(R.id.software_info_foot1_button_down);
		software_info_foot4_button_downing = (RelativeLayout) context.findViewById(R.id.software_info_foot4_button_downing);
		software_info_foot3_button_load = (RelativeLayout) context.findViewById(R.id.software_info_foot3_button_load);
		software_info_foot2_button_pause = (RelativeLayout) context.findViewById(R.id.software_info_foot2_button_pause);
		software_info_foot5_button_networkFaied = (RelativeLayout) context.findViewById(R.id.software_info_foot5_button_networkFaied);
		software_info_foot6_button_install = (RelativeLayout) context.findViewById(R.id.software_info_foot6_button_install);
		software_info_foot7_button_installing = (RelativeLayout) context.findViewById(R.id.software_info_foot7_button_installing);
		software_info_foot8_button_open = (RelativeLayout) context.findViewById(R.id.software_info_foot8_button_open);
		
		
		// The four cancel buttons share one branch in onClick.
		software_info_foot_cancle_2 = (RelativeLayout) context.findViewById(R.id.software_info_foot_cancle_2);
		software_info_foot_cancle_3 = (RelativeLayout) context.findViewById(R.id.software_info_foot_cancle_3);
		software_info_foot_cancle_4 = (RelativeLayout) context.findViewById(R.id.software_info_foot_cancle_4);
		software_info_foot_cancle_5 = (RelativeLayout) context.findViewById(R.id.software_info_foot_cancle_5);
		
		software_info_foot2_text = (TextView) context.findViewById(R.id.software_info_foot2_text);
		downLoadHandler = new DownLoadHandler();
		software_info_foot1_button_down.setOnClickListener(this);
		software_info_foot4_button_downing.setOnClickListener(this);
		software_info_foot3_button_load.setOnClickListener(this);
		software_info_foot2_button_pause.setOnClickListener(this);
		software_info_foot5_button_networkFaied.setOnClickListener(this);
		software_info_foot6_button_install.setOnClickListener(this);
		software_info_foot7_button_installing.setOnClickListener(this);
		software_info_foot8_button_open.setOnClickListener(this);
		
		software_info_foot_cancle_2.setOnClickListener(this);
		software_info_foot_cancle_3.setOnClickListener(this);
		software_info_foot_cancle_4.setOnClickListener(this);
		software_info_foot_cancle_5.setOnClickListener(this);
	    
		progressBar_foot2 = (ProgressBar) context.findViewById(R.id.progressBar_foot2);
		progressBar_foot3 = (ProgressBar) context.findViewById(R.id.progressBar_foot3);
		progressBar_foot4 = (ProgressBar) context.findViewById(R.id.progressBar_foot4);
		progressBar_foot5 = (ProgressBar) context.findViewById(R.id.progressBar_foot5);
		
		// Progress broadcasts are per game: the action carries softId, so only this game's updates
		// arrive.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_INTENT+softId);
		context.registerReceiver(progressReceiver, filter);
		
		// Matches by scheme only, with no package path, so an install of any package reaches
		// installReceiver.
		IntentFilter installFilter = new IntentFilter("android.intent.action.PACKAGE_INSTALL");
		installFilter.addAction("android.intent.action.PACKAGE_ADDED");
		installFilter.addDataScheme("package");

        context.registerReceiver(installReceiver,installFilter);
	}
	
	/**
	 * True when PackageManager can read package info from the archive at that path; a missing or
	 * unreadable file gives false.
	 */
	public boolean parseAPK(String archiveFilePath){
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,PackageManager.GET_ACTIVITIES);
		if(info != null){
			return true;
		}
		return false;
	}
	
	//点击继续
	public void clickContinu() {
		// Resume: shows the downloading panel, then reads the bytes already saved (dsize) and the
		// stored durl from the download row. It sends them to DownloadService with flag 4. With no
		// row, hasRead 0 and a null path are sent.
		software_info_foot1_down.setVisibility(View.GONE);
		software_info_foot4_downing.setVisibility(View.VISIBLE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);
		software_info_foot8_open.setVisibility(View.GONE);	
				
		int hasRead=0;
		String durl=null;
		String sql = "select dsize,durl from download where softId="+softId;
		Cursor cursor = dbAdapter.rawQuery(sql, null);
		if(cursor.moveToFirst()){
			hasRead = cursor.getInt(0);
			durl = cursor.getString(1);
			cursor.close();
		}
		
	
		Intent service1=new Intent(context,DownloadService.class);
		service1.putExtra("path", durl);
		service1.putExtra("softId", softId);
		service1.putExtra("package_", package_);
		service1.putExtra("hasRead", hasRead);
		service1.putExtra("flagPosition", position);
		service1.putExtra("appName", name);
		service1.putExtra("flag", 4);
		context.getApplicationContext().startService(service1);
	}
	
	//点击 取消
	public void clickCancle() {
		
		// Returns the footer to the download panel and sends flag 5 with the current dPath to
		// DownloadService; this method itself does not touch the database.
		software_info_foot1_down.setVisibility(View.VISIBLE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);
		software_info_foot8_open.setVisibility(View.GONE);	
	
		
		Intent service1=new Intent(context,DownloadService.class);
		service1.putExtra("path", dPath);
		service1.putExtra("softId", softId);
		service1.putExtra("package_", package_);
		service1.putExtra("appName", name);
		service1.putExtra("flag", 5);
		context.getApplicationContext().startService(service1);
	}
	
	//点击暂停
	public void clickPause() {
		
		// Shows the paused panel and sends flag 3 to DownloadService; resetBtn sends the same
		// request when the stored status is 3.
		software_info_foot1_down.setVisibility(View.GONE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.VISIBLE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);	
		software_info_foot8_open.setVisibility(View.GONE);	
		
		Intent service1=new Intent(context,DownloadService.class);
		service1.putExtra("path", dPath);
		service1.putExtra("softId", softId);
		service1.putExtra("package_", package_);
		service1.putExtra("appName", name);
		service1.putExtra("flag", 3);
		context.getApplicationContext().startService(service1);
		
	}

	
	//点击安装
	public void showInstall() {
		
		// State for a downloaded APK that is not installed while isroot is false; its button runs
		// the install branch of onClick.
		software_info_foot1_down.setVisibility(View.GONE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.VISIBLE);
		software_info_foot7_installing.setVisibility(View.GONE);	
		software_info_foot8_open.setVisibility(View.GONE);	
	}
	
	//安装后状态
	public void showOpen() {
		
		// Shown after installReceiver fires and whenever AppUtils reports package_ as installed.
		software_info_foot1_down.setVisibility(View.GONE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);
		software_info_foot8_open.setVisibility(View.VISIBLE);	
		
	}
	
	//下载失败
	public void showFailed() {
		
		// Shown for a progress broadcast of -2 and for stored status 6.
		software_info_foot1_down.setVisibility(View.GONE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.VISIBLE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);	
		software_info_foot8_open.setVisibility(View.GONE);
	}

	//点击下载：显示加载状态，再交给 handler 开始下载
	private void clickDownload() {
		software_info_foot1_down.setVisibility(View.GONE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.VISIBLE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);	
		software_info_foot8_open.setVisibility(View.GONE);
		// Marks the footer action as a fresh download; handler case 1 moves it on to 4.
		flag = 3;
		// The thread only posts message 1 to downLoadHandler, so the row insert and service start
		// happen on the main thread. An exception while posting sends message 0, which shows the
		// failure panel.
		new Thread(){
			@Override
			public void run() {
				try {
					Message message = new Message();
					message.what = 1;
					downLoadHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					downLoadHandler.sendMessage(downLoadHandler.obtainMessage(0));
				}
			}
		}.start();
	}

	
	private BroadcastReceiver progressReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
				// A broadcast without the extra reads as 0.
				progress=intent.getIntExtra("progress", 0);
				
				// Values 1100 and 105 leave the bars and percentage text unchanged. Every other
				// value, including -2 and 101, is written to all four bars and both labels.
				if(progress!=1100 && progress!=105){
				progressBar_foot2.setProgress(progress);
				progressBar_foot3.setProgress(progress);
				progressBar_foot4.setProgress(progress);
				progressBar_foot5.setProgress(progress);
				
				software_info_foot2_text.setText(progress + "%");
				software_info_foot4_text.setText(progress + "%");
				
				}
								
				// -2 switches to the failure panel after the bars were already updated.
				if(progress == -2){
					showFailed();
				}
				// 101 refreshes isroot and rebuilds the footer from the database through resetBtn.
				if(progress == 101){
					SharedPreferences shareroot =SoftWareIntroduceFragment.this.context.getSharedPreferences("isgetroot", Context.MODE_PRIVATE);
					isroot = shareroot.getBoolean("root", false);
					resetBtn();
				}
		}
		
	};
	
	/**
	 * Cancels the notification whose id equals softId and shows the open panel, but only when the
	 * newly created DBAdapter reports an open database. It uses the receiver's own context, and
	 * the new adapter replaces the field.
	 */
	private BroadcastReceiver installReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			dbAdapter = new DBAdapter(context);
			if(dbAdapter.getDatabase().isOpen()){
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(softId);
				showOpen();
			}
			
		}
		
	};
	
	/**
	 * Leaves context null and softId 0; the lifecycle methods here all use context, so it must
	 * come from the other constructor.
	 */
	public SoftWareIntroduceFragment() {
		super();
	}

	/**
	 * Also publishes softId as text in the shared MarketConstants.activityId.
	 */
	public SoftWareIntroduceFragment(FragmentActivity context,int softId) {
		super();
		this.context = context;
		this.softId = softId;
		MarketConstants.activityId = String.valueOf(softId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the inflated layout in view for initView and reLoad.
		view = inflater. inflate(R.layout. game_introduce, container, false);
		return view ;
	}
	
	/**
	 * Binds the detail views from the fragment's layout and the percentage labels from the
	 * activity; it must run after onCreateView has set view.
	 */
	private void initView(){
		sofeinfor_head = (ImageView) view.findViewById(R.id.sofeinfor_head);
		this.sofeinfor_name = (TextView) view.findViewById(R.id.sofeinfor_name);
		download_number = (TextView) view.findViewById(R.id.download_number);
		game_size = (TextView) view.findViewById(R.id.game_size);
		game_kind = (TextView) view.findViewById(R.id.game_kind);
		game_version = (TextView) view.findViewById(R.id.game_version);
		game_introduction = (TextView) view.findViewById(R.id.game_introduction);
		
		software_info_foot2_text = (TextView) context.findViewById(R.id.software_info_foot2_text);
		software_info_foot4_text = (TextView) context.findViewById(R.id.software_info_foot4_text);
		
		gallery = (Gallery) view.findViewById(R.id.gallery);
		gallery.setFadingEdgeLength(0);
		// Negative spacing makes neighbouring screenshots overlap by 40 pixels.
		gallery.setSpacing(-40);
		gallery.setPadding(0, 10, 0, 0);
		
		// The refresh icon routes through onClick to reLoad.
		view.findViewById(R.id.icon_refresh_white).setOnClickListener(this);
	}
	
	//设置按钮显示
	private void resetBtn() {	
		// Rebuilds the footer from the download row for softId: status, bytes saved (dsize), total
		// (size) and pauseflag. Without a row, status stays -1 and the final branch decides from
		// the install state and the APK file.
		String sql = "select status,dsize,size,pauseflag from download where softId="+softId;
		Cursor cursor = dbAdapter.rawQuery(sql, null);
				
		int status = -1;
		long dsize = 0;
		long size = 0;
		int pauseflag = 0;
		
		
		if(cursor.moveToFirst()){
			status = cursor.getInt(0);
			dsize = cursor.getLong(1);
			size = cursor.getLong(2);
			pauseflag = cursor.getInt(3);
		}
		
		// Percentage of dsize over size, truncated. Example: 3,000,000 of 12,000,000 gives 25.
		// With no row both are 0, and 0.0F/0 is NaN, which the int cast turns into 0.
		int progress = (int)(dsize*100.0F/size);
		progressBar_foot2.setProgress(progress);
		progressBar_foot3.setProgress(progress);
		progressBar_foot4.setProgress(progress);
		progressBar_foot5.setProgress(progress);
		
		software_info_foot2_text.setText(progress + "%");
		software_info_foot4_text.setText(progress + "%");
		
			// Downloading or waiting: pauseflag 0 shows the downloading panel, and any other value
			// shows the paused panel.
			if(status == 2 || status == 1){ //下载中或等待中
				if(pauseflag == 0){
					software_info_foot1_down.setVisibility(View.GONE);
					software_info_foot4_downing.setVisibility(View.VISIBLE);
					software_info_foot3_load.setVisibility(View.GONE);
					software_info_foot2_pause.setVisibility(View.GONE);
					software_info_foot5_networkFaied.setVisibility(View.GONE);
					software_info_foot6_install.setVisibility(View.GONE);
					software_info_foot7_installing.setVisibility(View.GONE);	
					software_info_foot8_open.setVisibility(View.GONE);
				}else{
					software_info_foot1_down.setVisibility(View.GONE);
					software_info_foot4_downing.setVisibility(View.GONE);
					software_info_foot3_load.setVisibility(View.GONE);
					software_info_foot2_pause.setVisibility(View.VISIBLE);
					software_info_foot5_networkFaied.setVisibility(View.GONE);
					software_info_foot6_install.setVisibility(View.GONE);
					software_info_foot7_installing.setVisibility(View.GONE);	
					software_info_foot8_open.setVisibility(View.GONE);
				}
			}else if(status == 3){ //暂停
				
				// Status 3 shows the paused panel and also resends the pause request (flag 3) to
				// DownloadService.
				software_info_foot1_down.setVisibility(View.GONE);
				software_info_foot4_downing.setVisibility(View.GONE);
				software_info_foot3_load.setVisibility(View.GONE);
				software_info_foot2_pause.setVisibility(View.VISIBLE);
				software_info_foot5_networkFaied.setVisibility(View.GONE);
				software_info_foot6_install.setVisibility(View.GONE);
				software_info_foot7_installing.setVisibility(View.GONE);	
				software_info_foot8_open.setVisibility(View.GONE);
				
				Intent service1=new Intent(context,DownloadService.class);
				service1.putExtra("path", dPath);
				service1.putExtra("softId", softId);
				service1.putExtra("package_", package_);
				service1.putExtra("appName", name);
				service1.putExtra("flag", 3);						
				context.getApplicationContext().startService(service1);
				
			}else if(status == 6){ //下载失败
				
				showFailed();
			} else if (status == 7) {// 安装
				// Status 7: a file whose length equals the stored size counts as complete.
				// Example: size 5,000,000, a file of 5,000,000 bytes, package absent and isroot
				// false give showInstall. If the package is installed, the open panel wins.
				if (mFile != null && mFile.exists() && size == mFile.length()) {
					if (AppUtils.checkApkExist(context, package_)) {// 已安装
						showOpen();
					} else {
						if(isroot){
							showInstalling();
						}else{
							showInstall();
						}
						
					}
				} else {
					// On a length mismatch or with no file, an installed package still shows open.
					// An existing file of any length shows install or installing, and no file
					// falls back to the download panel.
					if (AppUtils.checkApkExist(context, package_)) {
						// 是否已安装	
						showOpen();
					} else {
						if (mFile != null && mFile.exists()) {
							if(isroot){
								showInstalling();
							}else{
								showInstall();
							}
						} else {
							showDownload();
						}
					}
				}			
				
					
			}else{
	
				// Any other status, including -1 for no row, uses the same order: install check
				// first, then the APK file, then download.
				if(AppUtils.checkApkExist(context, package_)){ //是否已安装		
					showOpen();
					
				}else{
					if(mFile != null && mFile.exists()){ //是否有安装包，已下载
						if(isroot){
							showInstalling();
						}else{
							showInstall();
						}
						
					}else{
						showDownload();
					}
				}
	
			}
	}
	
	/**
	 * Default footer when the game is neither installed nor has an APK on disk.
	 */
	private void showDownload(){
		
		//当该软件没有下载过，也没有安装，将显示可下载
		software_info_foot1_down.setVisibility(View.VISIBLE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);	
		software_info_foot8_open.setVisibility(View.GONE);
	}
	
	/**
	 * Shown instead of the install panel when isroot is true.
	 */
	private void showInstalling(){
		software_info_foot1_down.setVisibility(View.GONE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.VISIBLE);	
		software_info_foot8_open.setVisibility(View.GONE);
	}
	
	/**
	 * Unregisters both receivers that onActivityCreated registered through the same context.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		context.unregisterReceiver(progressReceiver);
		context.unregisterReceiver(installReceiver);
	}
	
	/**
	 * Re-derives the footer on every resume, so changes made while away, such as a finished
	 * install, are picked up from the database.
	 */
	@Override
	public void onResume() {
		super.onResume();
		resetBtn();
	}
	
	/**
	 * Fetches the game description off the main thread and fills the page on it. Any failure in
	 * the request or the JSON parse yields null, which onPostExecute turns into the reload state.
	 */
	class LoadDetailTask extends AsyncTask<Void,Void,JSONObject>{
		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject jObj = null;
			try {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				// Request parameters are the phone number, the user id and the game id as
				// activity_id.
				list.add(new KeyValueCollection("mobile", MarketConstants.mobileNo));
				list.add(new KeyValueCollection("uid", MarketConstants.Uid));
				list.add(new KeyValueCollection("activity_id", String.valueOf(softId)));
				String jsonString = HttpTool.sendRequest(
						"https://games.example/api/game/get_activity_desc.php", list, MarketConstants.mobileNo, "get_activity_desc");
				jObj = new JSONObject(jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jObj;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
			// With no response, if AppUtils reports no network, opens NetWorkSeting for result
			// with request code 2. It then hides the content and footer and shows the reload view.
			if (json == null){
				if(!AppUtils.checkNetwork(context)){
					Intent intent = new Intent(context,NetWorkSeting.class);
					intent.putExtra("activityId", 2);
					context.startActivityForResult(intent, 2);
				}
				
				context.findViewById(R.id.scrollView1).setVisibility(View.GONE);
				context.findViewById(R.id.load).setVisibility(View.GONE);
				context.findViewById(R.id.reload).setVisibility(View.VISIBLE);
				
				context.findViewById(R.id.software_info_foot).setVisibility(View.GONE);
				context.findViewById(R.id.bottum_bar_top_foot).setVisibility(View.GONE);
				return;
			}
	
			JSONArray resultDetails;
			try{
				// Expected shape: data[0].detail holds the text fields, icon and download URL, and
				// data[1].photo holds the screenshots. A missing element throws in this block and
				// lands in the catch, which shows the same reload state.
				resultDetails = json.optJSONArray("data");
			
				context.findViewById(R.id.load).setVisibility(View.GONE);
				context.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
				
				
				software_info_foot = (LinearLayout) context.findViewById(R.id.software_info_foot);
				software_info_foot.setVisibility(View.VISIBLE);
				context.findViewById(R.id.bottum_bar_top_foot).setVisibility(View.VISIBLE);
				
			
				JSONObject firstItem = resultDetails.optJSONObject(0);
				JSONObject detail = firstItem.optJSONObject("detail");
				
				String icon = detail.optString("icon");//图标路径
				//得到图片数组
				photosArray = resultDetails.optJSONObject(1).optJSONArray("photo");
				gamePhotoAdapter = new GamePhotosAdapter(context, photosArray,width,height);
				gallery.setAdapter(gamePhotoAdapter);
				
				dPath = resultDetails.optJSONObject(0).optJSONObject("detail").optString("download");
				name = resultDetails.optJSONObject(0).optJSONObject("detail").optString("name");
				size = resultDetails.optJSONObject(0).optJSONObject("detail").optString("size");
				remark = resultDetails.optJSONObject(0).optJSONObject("detail").optString("remark");
				kind = resultDetails.optJSONObject(0).optJSONObject("detail").optString("name_type");
				version= resultDetails.optJSONObject(0).optJSONObject("detail").optString("version");
				String  count = resultDetails.optJSONObject(0).optJSONObject("detail").optString("count");
				package_ = resultDetails.optJSONObject(0).optJSONObject("detail").optString("package");
				// A drawable returned at once is applied just below. Otherwise the callback sets
				// the image later, but only on a view found under sofeinfor_head tagged with the
				// icon URL, using icon_empty when loading failed.
				Drawable imageDrawable = imageLoader.loadDrawable(icon, context,
						true,new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,	String imageUrl) {
						ImageView imageViewByTag = (ImageView) sofeinfor_head.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							if (imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							} else {
								imageViewByTag.setImageResource(R.drawable.icon_empty);
							}
						}
					}
				});
				if(imageDrawable == null){
					sofeinfor_head.setImageResource(R.drawable.icon_empty);
				}else{
					sofeinfor_head.setImageDrawable(imageDrawable);
				}
					
				sofeinfor_name.setText(name);	
				// Size is shown as sent with an M suffix, and count appears inside a
				// download-count sentence.
				game_size.setText("大小:"+size+"M"); 
				download_number.setText("超过"+count+"次下载");
				game_kind.setText("类型:"+kind);
				game_introduction.setText(remark);
				game_version.setText("版本:"+ version);
				
				// The APK path is derived from package_, so resetBtn and the install branch look
				// at the same file.
				mFile = new File(MarketConstants.MkDir("soft")+package_+".apk");
				// Runs now that package_ and mFile are known, replacing the footer state that
				// onResume chose earlier.
				resetBtn();
				
			}catch (Exception e) {
				e.printStackTrace();
				
				if(!AppUtils.checkNetwork(context)){
					Intent intent = new Intent(context,NetWorkSeting.class);
					intent.putExtra("activityId", 2);
					context.startActivityForResult(intent, 2);
				}
				context.findViewById(R.id.scrollView1).setVisibility(View.GONE);
				context.findViewById(R.id.load).setVisibility(View.GONE);
				context.findViewById(R.id.reload).setVisibility(View.VISIBLE);
				
				context.findViewById(R.id.software_info_foot).setVisibility(View.GONE);
				context.findViewById(R.id.bottum_bar_top_foot).setVisibility(View.GONE);
				
			}
			
			
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
	}
	
	/**
	 * Main-thread side of clickDownload. Message 0 shows an error toast and the failure panel, 1
	 * starts the download, and 3 shows a toast about falling back to normal installation after
	 * root failed.
	 */
	@SuppressLint("HandlerLeak")
	class DownLoadHandler extends Handler {
	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(context, "下载出错,请稍后再试", Toast.LENGTH_SHORT).show();
				software_info_foot1_down.setVisibility(View.GONE);
				software_info_foot4_downing.setVisibility(View.GONE);
				software_info_foot3_load.setVisibility(View.GONE);
				software_info_foot2_pause.setVisibility(View.GONE);
				software_info_foot5_networkFaied.setVisibility(View.VISIBLE);
				software_info_foot6_install.setVisibility(View.GONE);
				software_info_foot7_installing.setVisibility(View.GONE);	
				software_info_foot8_open.setVisibility(View.GONE);
				break;
			case 1:
				software_info_foot1_down.setVisibility(View.GONE);
				software_info_foot4_downing.setVisibility(View.VISIBLE);
				software_info_foot3_load.setVisibility(View.GONE);
				software_info_foot2_pause.setVisibility(View.GONE);
				software_info_foot5_networkFaied.setVisibility(View.GONE);
				software_info_foot6_install.setVisibility(View.GONE);
				software_info_foot7_installing.setVisibility(View.GONE);	
				software_info_foot8_open.setVisibility(View.GONE);
				flag = 4;
				// Inserts a download row only if none exists for softId, with status 2, pauseflag
				// 1, dsize 0, ssize set to the size text and size 0. A row left from an earlier
				// download is kept as it is.
				String sql = "select softId from download where softId="+softId;
				Cursor cursor = dbAdapter.rawQuery(sql, null);
				
				if (cursor.getCount() == 0) {
					sql = "insert into download (softId,name,_package,version," +
							"spath,durl,iurl,status,pauseflag,dsize,ssize,size) values (?,?,?,?,?,?,?,?,?,?,?,?)";
					dbAdapter.execSQL(sql, new Object[]{softId,name,package_,"",
							"",dPath,"",2,1,0,size,0});
				}
				// Unlike the resume, pause and cancel requests, this intent carries no flag extra.
				Intent service = new Intent(context,DownloadService.class);
				service.putExtra("path", dPath);
				service.putExtra("softId", softId);
				service.putExtra("package_", package_);
				service.putExtra("flagPosition", position);
				service.putExtra("appName", name);
				context.getApplicationContext().startService(service);
				break;
			case 3:
				Toast.makeText(context, "root权限获取失败，将进行普通安装", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	/**
	 * With a network, shows the loader in the fragment view and reruns LoadDetailTask. Without
	 * one, opens NetWorkSeting only when neither isWifiTrue nor isNetworkTrue is set in
	 * isfirst_sharepreferences.
	 */
	private void reLoad(){
		if(AppUtils.checkNetwork(context)){
			view.findViewById(R.id.load).setVisibility(View.VISIBLE);
			view.findViewById(R.id.reload).setVisibility(View.GONE);
			new LoadDetailTask().execute();
		} else{
			SharedPreferences settings = context.getSharedPreferences("isfirst_sharepreferences", 0);
			boolean isWifiTrue = settings.getBoolean("isWifiTrue", false);
			boolean isNetworkTrue = settings.getBoolean("isNetworkTrue", false);
			if(!(isWifiTrue|isNetworkTrue)){
				Intent intent = new Intent(context,NetWorkSeting.class);
				intent.putExtra("activityId", 2);
				context.startActivityForResult(intent, 2);
			}
		}
	}
	
	//判断网络状态
	private boolean checkNetwork(){
		// No active network counts as offline; otherwise the active network's isAvailable decides.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return info.isAvailable();
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id; the footer buttons and the refresh icon register
		// this listener.
		int id = v.getId();
		if(id == R.id.icon_refresh_white){
			reLoad();
		} else if(id == R.id.software_info_foot1_button_down){
			// A download needs the SD card; without it only a toast is shown and the footer stays
			// as it was.
			if(!MarketUtils.checkSDCard()){
				Toast.makeText(context,"没有发现SD卡,请插入SD卡后重试", Toast.LENGTH_SHORT).show();
			}else{
				clickDownload();
				Toast.makeText(context,"开始下载", Toast.LENGTH_SHORT).show();
			}
		} else if(id == R.id.software_info_foot2_button_pause){
			// The paused panel's button resumes the download.
			clickContinu();
			flag = 4;
		} else if(id == R.id.software_info_foot3_button_load){
			
		} else if(id == R.id.software_info_foot4_button_downing){
			//暂停
			clickPause();
			flag = 2;
		} else if(id == R.id.software_info_foot5_button_networkFaied){//重试
			// Retry resumes only with a live network; otherwise the page switches to the reload
			// state with the footer hidden.
			if (checkNetwork()) {
				clickContinu();
				flag = 4;
			} else {
				context.findViewById(R.id.reload).setVisibility(View.VISIBLE);
				context.findViewById(R.id.scrollView1).setVisibility(View.GONE);
				software_info_foot = (LinearLayout) context
						.findViewById(R.id.software_info_foot);
				software_info_foot.setVisibility(View.GONE);
				context.findViewById(R.id.bottum_bar_top_foot).setVisibility(View.GONE);
			}
		} else if(id == R.id.software_info_foot_cancle_2||
				id == R.id.software_info_foot_cancle_3||
				id == R.id.software_info_foot_cancle_4||
				id == R.id.software_info_foot_cancle_5){
			// Cancel: a row that is downloading or waiting forces flag 4, which pauses the
			// download before SoftWareCancleDialog opens. The dialog receives the flag, id, URL,
			// package and adapter.
			String sql = "select status from download where softId="+softId;
			Cursor cursor = dbAdapter.rawQuery(sql, null);
			int status = -1;
			if(cursor.moveToFirst()){
				status = cursor.getInt(0);
			}
			if(status ==2 || status ==1){
				flag = 4;
			}					
			switch (flag) {
			case 4:
				clickPause();
				break;
			default:
				break;
			}
			SoftWareCancleDialog dialog = new SoftWareCancleDialog(context, flag, softId,dPath,package_,dbAdapter);
            dialog.show();
          dialog.setSoftWareIntroduce(SoftWareIntroduceFragment.this);
		} else if(id == R.id.software_info_foot6_button_install){
			// Re-derives the APK path and checks that it parses as a package before installing. On
			// failure it deletes the file, so resetBtn falls back to the download panel unless the
			// package is installed.
			mFile = new File(MarketConstants.MkDir("soft")+package_+".apk");
			if (parseAPK(mFile.getPath())) {
				AppUtils.installOrUpdateApk(context, mFile);
			} else {
				Toast.makeText(context, "安装包出错", Toast.LENGTH_SHORT).show();
				if (mFile.exists()) {
					mFile.delete();
				}
				resetBtn();
			}
		} else if(id == R.id.software_info_foot7_button_installing){
			
		} else if(id == R.id.software_info_foot8_button_open){
			PackageManager packageManager = context.getPackageManager();  
			Intent intent1 = new Intent();
			try { 
				// Launches the installed game and shows its label; any exception here ends in the
				// failure toast.
				intent1 = packageManager.getLaunchIntentForPackage(package_);
				startActivity(intent1);
				ApplicationInfo applicationInfo = null;  
				applicationInfo = packageManager.getApplicationInfo(package_, 0);
				String applicationName = (String) (applicationInfo != null ? packageManager   
						.getApplicationLabel(applicationInfo) : "(unknown)");  
				Toast.makeText(context, "打开游戏 :" + applicationName, Toast.LENGTH_LONG).show();
			} catch (Exception e) {  
				e.printStackTrace();
				Toast.makeText(context, "启动失败", Toast.LENGTH_SHORT).show();
			}
		} else if(id == R.id.softinfo_author_other){
			// Casts the host to SoftWareInfo and calls finishThis on it.
			SoftWareInfo info = (SoftWareInfo)context;
			info.finishThis();
		}
	
	}
	
	/**
	 * Callback that receives this fragment; onClick hands the fragment to the cancel dialog
	 * through a method of the same name after show().
	 */
	public interface ResultValueSoftWare
	{
		void setSoftWareIntroduce(SoftWareIntroduceFragment fragment);
		
	}	
}
