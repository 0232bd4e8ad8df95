/*
 * Shows the detail page for one downloadable task and drives its download footer through the
 * download, pause, resume, cancel, install and open states. LoadDetailTask fetches the task JSON,
 * fills the page and keeps the download URL, package, name, version and size; resetBtn then reads
 * the download table row for softId and makes one footer panel visible. Footer clicks start,
 * pause, resume or cancel a download by sending intents to DownloadService, telling these apart by
 * the "flag" extra (none, 3, 4 or 5). The service reports back through a broadcast whose action
 * ends in softId, and an install broadcast switches the footer to Open. The page views come from
 * this fragment's layout and the footer views from the hosting activity, so onActivityCreated must
 * run after onCreateView has inflated the page.
 */
package com.game.jinjuzigame.main;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.jinjuzigame.R;
import com.game.jinjuzigame.bean.AsyncImageLoader;
import com.game.jinjuzigame.db.DBAdapter;
import com.game.jinjuzigame.pakage.expandtext.Expandtext;
import com.game.jinjuzigame.service.DownloadService;
import com.game.jinjuzigame.util.AppUtils;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.game.jinjuzigame.util.MarketConstants;
import com.game.jinjuzigame.util.MarketUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment") public class SoftWareIntroduceFragment extends Fragment implements View.OnClickListener {
    /**
     * Base action for the progress receiver; onActivityCreated appends softId, so this page only
     * hears broadcasts sent for its own item.
     */
    private static final String ACTION_INTENT = "com.game.jinjuzigame.main.SoftWareIntroduceFragment.progressReceiver";
    private View view;
    private ImageView sofeinfor_head;
    private TextView sofeinfor_name;
    private TextView soft_vesion;
    private TextView soft_size;
    private TextView soft_money;
    private TextView download_number;
    private TextView soft_relevantsummary;
    private TextView softinfo_pickup;
    private TextView softinfo_expand;
    private TextView softinfo_update_explain_details_long;
    private TextView softinfo_update_explain_details_short;
    private AsyncImageLoader imageLoader = new AsyncImageLoader();
    private ListView listView;
    private JSONArray jsonAction;
    private String titleBt;
    private String action;
    /**
     * Delay in milliseconds before the reward message after the app is opened, parsed from the
     * "longtime" field; it stays null until LoadDetailTask has parsed a response.
     */
    private Long openTime;
    private String package_;
    private String version;
    private String size;
    public String sortId;
    private SoftdoneStatusAdapter adapter;
    private TextView softinfo_details_context_short;
    private TextView softinfo_details_context_long;
    private TextView softinfo_expand_context;
    private TextView softinfo_pickup_context;
    private RelativeLayout softinfo_desc1;
    private JSONArray jsonDoneStatus;
    private FragmentActivity context;
    /**
     * True while the short text of the matching section is shown; each click on that section flips
     * it and swaps the short and long views.
     */
    private boolean isShowShortText1 = true;
    private boolean isShowShortText2 = true;
    private ProgressBar progressBar_foot2;
    private ProgressBar progressBar_foot3;
    private ProgressBar progressBar_foot4;
    private ProgressBar progressBar_foot5;
    /**
     * Last value taken from the progress broadcast; resetBtn uses its own local value instead.
     */
    private int progress;
    private RelativeLayout software_info_foot1_button_down;
    private LinearLayout software_info_foot1_down;
    private RelativeLayout software_info_foot4_button_downing;
    private LinearLayout software_info_foot4_downing;
    private RelativeLayout software_info_foot3_button_load;
    private LinearLayout software_info_foot3_load;
    private RelativeLayout software_info_foot2_button_pause;
    private LinearLayout software_info_foot2_pause;
    private TextView software_info_foot2_text;
    private RelativeLayout software_info_foot5_button_networkFaied;
    private LinearLayout software_info_foot5_networkFaied;
    private RelativeLayout software_info_foot6_button_install;
    private LinearLayout software_info_foot6_install;
    private RelativeLayout software_info_foot7_button_installing;
    private LinearLayout software_info_foot7_installing;
    private RelativeLayout software_info_foot8_button_open;
    private LinearLayout software_info_foot8_open;
    private int softId;
    private LinearLayout software_info_foot;

    /**
     * Footer state handed to the cancel dialog: clickDownload sets 3, a started or resumed
     * download sets 4, a pause sets 2; the cancel branch forces 4 when the stored status is 1 or
     * 2.
     */
    private int flag;

    private String name;
    /**
     * Download URL from the detail JSON; sent to DownloadService as "path" when starting, pausing
     * or cancelling.
     */
    private String dPath;
    private DBAdapter dbAdapter;
    private RelativeLayout software_info_foot_cancle_2;
    private RelativeLayout software_info_foot_cancle_3;
    private RelativeLayout software_info_foot_cancle_4;
    private RelativeLayout software_info_foot_cancle_5;
    public boolean isCancleToContinu1;

    private TextView software_info_foot4_text;
    /**
     * Value of the "flagPosition" extra of the starting intent, forwarded unchanged to
     * DownloadService.
     */
    private int position;
    private static final int START_OPEN_APP = 222;

    /**
     * Used when the framework re-creates the fragment; context and softId are then filled in
     * onActivityCreated from getActivity and the intent extra.
     */
    public SoftWareIntroduceFragment() {
        super();
    }

    /**
     * Keeps the activity and id, and also publishes softId as the shared
     * MarketConstants.activityId.
     */
    public SoftWareIntroduceFragment(FragmentActivity context, int softId) {
        super();
        this.context = context;
        this.softId = softId;
        MarketConstants.activityId = String.valueOf(softId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        // The intent extra wins; the id given to the constructor is only the fallback, and stays 0
        // with the no-argument constructor.
        softId = context.getIntent().getIntExtra("softId", softId);
        initView();
        // The task is started before dbAdapter and the footer views are assigned; its
        // onPostExecute runs on the main thread after this method returns, so by then resetBtn
        // finds them set.
        new LoadDetailTask().execute();
        position = context.getIntent().getIntExtra("flagPosition", 0);
        dbAdapter = new DBAdapter(context);
 
        // Footer panels are looked up in the activity, not in the fragment's view, because they
        // belong to the activity's layout.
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
        software_info_foot_cancle_2 = (RelativeLayout) context.findViewById(R.id.software_info_foot_cancle_2);
        software_info_foot_cancle_3 = (RelativeLayout) context.findViewById(R.id.software_info_foot_cancle_3);
        software_info_foot_cancle_4 = (RelativeLayout) context.findViewById(R.id.software_info_foot_cancle_4);
        software_info_foot_cancle_5 = (RelativeLayout) context.findViewById(R.id.software_info_foot_cancle_5);
        software_info_foot2_text = (TextView) context.findViewById(R.id.software_info_foot2_text);
        // Created on the main thread, so messages sent from clickDownload's worker thread are
        // handled here on the UI thread.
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
        

        // The action is ACTION_INTENT followed by softId, e.g. softId 42 listens only for the
        // action ending in "progressReceiver42".
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_INTENT+softId);
        context.registerReceiver(progressReceiver, filter);
        
        // PACKAGE_ADDED intents carry a "package:" data URI, so the filter needs this scheme to
        // match; any package matching it triggers installReceiver.
        IntentFilter installFilter = new IntentFilter("android.intent.action.PACKAGE_INSTALL");
        installFilter.addAction("android.intent.action.PACKAGE_ADDED");
        installFilter.addDataScheme("package");
        context.registerReceiver(installReceiver, installFilter);
    }
    private Handler downLoadHandler;
	private boolean isroot=false;
    @Override
    public void onClick(View v) {
        // Swaps the short and long update text and the expand and collapse labels, then flips
        // isShowShortText1 so the next click reverses it.
        if (v.getId() == R.id.softinfo_desc1) {
            if (isShowShortText1) {
                softinfo_update_explain_details_short.setVisibility(View.GONE);
                softinfo_update_explain_details_long.setVisibility(View.VISIBLE);
                softinfo_expand.setVisibility(View.GONE);
                softinfo_pickup.setVisibility(View.VISIBLE);
            } else {
                softinfo_update_explain_details_short.setVisibility(View.VISIBLE);
                softinfo_update_explain_details_long.setVisibility(View.GONE);
                softinfo_expand.setVisibility(View.VISIBLE);
                softinfo_pickup.setVisibility(View.GONE);
            }
            isShowShortText1 = !isShowShortText1;
        } else if (v.getId() == R.id.softinfo_desc2) {
            if (isShowShortText2) {
                softinfo_details_context_short.setVisibility(View.GONE);
                softinfo_details_context_long.setVisibility(View.VISIBLE);
                softinfo_expand_context.setVisibility(View.GONE);
                softinfo_pickup_context.setVisibility(View.VISIBLE);
            } else {
                softinfo_details_context_short.setVisibility(View.VISIBLE);
                softinfo_details_context_long.setVisibility(View.GONE);
                softinfo_expand_context.setVisibility(View.VISIBLE);
                softinfo_pickup_context.setVisibility(View.GONE);
            }
            isShowShortText2 = !isShowShortText2;
        } else if (v.getId() == R.id.icon_refresh_white) {//重新加载
            reLoad();

        } else if (v.getId() == R.id.software_info_foot1_button_down) {//点击下载
			// Download needs external storage; without it only a toast is shown and the footer is
			// left as it is.
			if (!MarketUtils.checkSDCard()) {
				Toast.makeText(context, "没有发现SD卡,请插入SD卡后重试", Toast.LENGTH_SHORT).show();
				return;
			}
			clickDownload();
			Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
			
        } else if (v.getId() == R.id.software_info_foot2_button_pause) {//断点续传
            // Resume from the paused panel; the service is told to continue and the flag records a
            // running download.
            clickContinu();
            flag = 4;
            
        } else if (v.getId() == R.id.software_info_foot3_button_load) {
            
        } else if (v.getId() == R.id.software_info_foot4_button_downing) {//点击暂停
            clickPause();
            flag = 2;
            
        } else if (v.getId() == R.id.software_info_foot5_button_networkFaied) {
            // Retry after a failure resumes only when a network is active; otherwise the page and
            // footer are hidden and the reload screen is shown.
            if(checkNetwork()){
	            clickContinu();
	            flag = 4;
            } else {
            	context.findViewById(R.id.reload).setVisibility(View.VISIBLE);
				context.findViewById(R.id.scrollView1).setVisibility(View.GONE);
				software_info_foot = (LinearLayout) context.findViewById(R.id.software_info_foot);
				software_info_foot.setVisibility(View.GONE);
				context.findViewById(R.id.bottum_bar_top_foot).setVisibility(View.GONE);
            }
            
        } else if (v.getId() == R.id.software_info_foot_cancle_2//取消
					|| v.getId() == R.id.software_info_foot_cancle_3
					|| v.getId() == R.id.software_info_foot_cancle_4
					|| v.getId() == R.id.software_info_foot_cancle_5) {
			// Reads the stored status for softId; with no row the status stays -1 and the current
			// flag is kept.
			String sql="select status from download where softId="+softId;
			Cursor cursor = dbAdapter.rawQuery(sql, null);
			int status=-1;
			if (cursor.moveToFirst()) {
				status=cursor.getInt(0);
			}
			// A row with status 1 or 2 counts as running, so the flag becomes 4 and the download
			// is paused before the confirmation dialog opens.
			if (status==2||status==1) {
				flag=4;
			}
			switch (flag) {
				case 4:
					clickPause();
					break;
	
				default:
					break;
			}
			// The dialog gets the flag, download URL, package and database adapter, plus this
			// fragment so it can call back into it.
			SoftWareCancleDialog dialog = new SoftWareCancleDialog(context,flag,softId,dPath,package_,dbAdapter);
			dialog.show();
			dialog.setSoftWareIntroduce(this);
        } else if (v.getId() == R.id.software_info_foot6_button_install) {//点击安装
        	// The path is rebuilt from the "soft" directory and the package name, matching the
        	// file that LoadDetailTask set up.
        	mFile = new File(MarketConstants.MkDir("soft") + package_ + ".apk");
        	// An archive the package manager cannot read is deleted, and resetBtn then picks the
        	// footer again from the database and the file's absence.
        	if (parseAPK(mFile.getPath())) {
				AppUtils.installOrUpdateApk(context, mFile);
			} else {
				Toast.makeText(context, "安装包出错", Toast.LENGTH_SHORT).show();
				if (mFile.exists()) {
					mFile.delete();
				}
				resetBtn();
			}
        } else if (v.getId() == R.id.software_info_foot7_button_installing) {
        	
        } else if (v.getId()==R.id.softinfo_author_other){
			SoftWareInfo soft = (SoftWareInfo) context;
			soft.finishThis();
		}else if (v.getId() == R.id.software_info_foot8_button_open) {//打开软件
        	PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent();
            try {
                // Starts the installed app through its launch intent; any exception here,
                // including unboxing a still-null openTime, ends in the launch-failed toast.
                intent = packageManager.getLaunchIntentForPackage(package_);
                startActivity(intent);
                String appName = packageManager.getApplicationInfo(package_, 0) != null ? (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(package_, 0)) : "(unknown)";
				Toast.makeText(context, "打开软件 :" + appName, Toast.LENGTH_LONG).show();
				// The reward timer runs unless the server's action text says all steps are done;
				// after openTime milliseconds the handler reports completion.
				if (!"步骤全部完成".equals(action)) {
					downLoadHandler.sendEmptyMessageDelayed(START_OPEN_APP,openTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "启动失败", Toast.LENGTH_SHORT).show();
			}
        }
    }

    /**
     * Returns true when the package manager can read package info from the file at the given path,
     * and false when the archive cannot be parsed.
     */
    public boolean parseAPK(String archiveFilePath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath,
                PackageManager.GET_ACTIVITIES);
        return info != null ? true : false;
    }


    /** * 接收进度条变化的广播 */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        // Copies the broadcast progress into the four bars and the two percent labels, then reacts
        // to the special values -2 and 101.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as 0.
            progress = intent.getIntExtra("progress", 0);
            // The values 1100 and 105 never reach the bars; -2 and 101 do pass through this update
            // before their own branches run.
            if (progress !=1100&&progress !=105) {
            	progressBar_foot2.setProgress(progress);
				progressBar_foot3.setProgress(progress);
				progressBar_foot4.setProgress(progress);
				progressBar_foot5.setProgress(progress);
				software_info_foot2_text.setText(progress+"%");
				software_info_foot4_text.setText(progress+"%");
			}
            // -2 switches the footer to the network-failed panel.
            if (progress==-2) {
            	showFailed();
			}
            // 101 re-reads the root preference first, so resetBtn picks the installing panel
            // instead of the install panel when it is set.
            if (progress==101) {
            	SharedPreferences shareroot = SoftWareIntroduceFragment.this.context.getSharedPreferences("isgetroot", 0);
    			isroot = shareroot.getBoolean("root", false);
				resetBtn();
			}
        }
    };
    
    
    /**
     * Runs on an install broadcast: it replaces dbAdapter, and when the database is open it clears
     * the notification whose id is softId and shows the Open panel.
     */
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            dbAdapter = new DBAdapter(context);
			if (dbAdapter.getDatabase().isOpen()) {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(softId);
				showOpen();
			}
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field because initView and LoadDetailTask look up the
        // page widgets through it.
        view = inflater.inflate(R.layout.software_introduce, container, false);
        return view;
    }

    /**
     * Needs both the inflated view and the activity: page widgets come from the fragment view, and
     * the footer percent labels from the activity.
     */
    private void initView() {
        sofeinfor_head = (ImageView) view.findViewById(R.id.sofeinfor_head);
        sofeinfor_name = (TextView) view.findViewById(R.id.sofeinfor_name);
        download_number = (TextView) view.findViewById(R.id.download_number);
        softinfo_expand = (TextView) view.findViewById(R.id.softinfo_expand);
        soft_money = (TextView) view.findViewById(R.id.soft_money);
        soft_vesion = (TextView) view.findViewById(R.id.soft_vesion);
        soft_size = (TextView) view.findViewById(R.id.soft_size);
        soft_relevantsummary = (TextView) view.findViewById(R.id.soft_relevantsummary);
        softinfo_pickup = (TextView) view.findViewById(R.id.softinfo_pickup);
        softinfo_update_explain_details_short = (TextView) view.findViewById(R.id.softinfo_update_explain_details_short);
        softinfo_update_explain_details_long = (TextView) view.findViewById(R.id.softinfo_update_explain_details_long);
        softinfo_expand_context = (TextView) view.findViewById(R.id.softinfo_expand_context);
        softinfo_pickup_context = (TextView) view.findViewById(R.id.softinfo_pickup_context);
        listView = (ListView) view.findViewById(R.id.listView_soft_donestatus);
        softinfo_details_context_short = (TextView) view.findViewById(R.id.softinfo_details_context_short);
        softinfo_details_context_long = (TextView) view.findViewById(R.id.softinfo_details_context_long);
        softinfo_desc1 = (RelativeLayout) view.findViewById(R.id.softinfo_desc1);
        softinfo_desc1.setOnClickListener(this);
        software_info_foot2_text = (TextView) context.findViewById(R.id.software_info_foot2_text);
        software_info_foot4_text = (TextView) context.findViewById(R.id.software_info_foot4_text);
        
         view.findViewById(R.id.icon_refresh_white).setOnClickListener(this);
    }
    private File mFile;
    
    /**
     * Chooses the footer panel from the stored download row, the installed state of package_ and
     * the downloaded file, after refreshing the progress bars from the stored sizes.
     */
    private void resetBtn() {
		
		// One row per softId; status, downloaded bytes, total size and pauseflag drive every
		// branch below.
		String sql = "select status,dsize,size,pauseflag from download where softId="+softId;
		Cursor cursor = dbAdapter.rawQuery(sql, null);
		int status = -1;
		long dsize=0;
		long size=0;
		int pauseflag=0;
		if (cursor.moveToFirst()) {
			status = cursor.getInt(0);
			dsize = cursor.getLong(1);
			size = cursor.getLong(2);
			pauseflag = cursor.getInt(3);
		}
		// Percent downloaded, e.g. dsize 512000 and size 2048000 give 25. With no row both are 0,
		// 0f/0 is NaN, and the int cast yields 0.
		int progress = (int) (dsize * 100f / size); 
		progressBar_foot2.setProgress(progress);
		progressBar_foot3.setProgress(progress);
		progressBar_foot4.setProgress(progress);
		progressBar_foot5.setProgress(progress);
		software_info_foot2_text.setText(progress+"%");
		software_info_foot4_text.setText(progress+"%");
		// Statuses 1 and 2 show the downloading panel when pauseflag is 0 and the paused panel
		// otherwise.
		if (status == 2 || status == 1) {
			if (pauseflag==0) {
				software_info_foot1_down.setVisibility(View.GONE);
				software_info_foot4_downing.setVisibility(View.VISIBLE);
				software_info_foot3_load.setVisibility(View.GONE);
				software_info_foot2_pause.setVisibility(View.GONE);
				software_info_foot5_networkFaied.setVisibility(View.GONE);
				software_info_foot6_install.setVisibility(View.GONE);
				software_info_foot7_installing.setVisibility(View.GONE);
				software_info_foot8_open.setVisibility(View.GONE);
			} else {
				software_info_foot1_down.setVisibility(View.GONE);
				software_info_foot4_downing.setVisibility(View.GONE);
				software_info_foot3_load.setVisibility(View.GONE);
				software_info_foot2_pause.setVisibility(View.VISIBLE);
				software_info_foot5_networkFaied.setVisibility(View.GONE);
				software_info_foot6_install.setVisibility(View.GONE);
				software_info_foot7_installing.setVisibility(View.GONE);
				software_info_foot8_open.setVisibility(View.GONE);
			}
		} else if (status == 3) {
			// Status 3 shows the paused panel and sends the service the same flag 3 intent that
			// clickPause sends.
			software_info_foot1_down.setVisibility(View.GONE);
			software_info_foot4_downing.setVisibility(View.GONE);
			software_info_foot3_load.setVisibility(View.GONE);
			software_info_foot2_pause.setVisibility(View.VISIBLE);
			software_info_foot5_networkFaied.setVisibility(View.GONE);
			software_info_foot6_install.setVisibility(View.GONE);
			software_info_foot7_installing.setVisibility(View.GONE);
			software_info_foot8_open.setVisibility(View.GONE);
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("path", dPath);
			intent.putExtra("softId", softId);
			intent.putExtra("package_", package_);
			intent.putExtra("appName", name);
			intent.putExtra("flag", 3);
			context.getApplicationContext().startService(intent);
			
		}else if (status == 6) {
			// Status 6 shows the network-failed panel with its retry and cancel buttons.
			showFailed();
			
		} else if (status == 7) {
			// Status 7 first checks that the file on disk is complete, its length equal to the
			// stored size; an installed package shows Open, otherwise Install or Installing
			// depending on isroot.
			if (mFile != null&&mFile.exists()&&size==mFile.length()) {
				if (AppUtils.checkApkExist(context, package_)) {
					showOpen();
					PackageManager manager = context.getPackageManager();
					try {
						int versionCode = manager.getPackageInfo(package_, 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					if (isroot) {
		        		showInstalling();
		        	}else {
		        		showInstall();
					}
				}
			}else {
				// File missing or of another length: an installed package still shows Open, an
				// existing file shows Install or Installing, and with no file the Download panel
				// returns.
				if (AppUtils.checkApkExist(context, package_)) {
					showOpen();
					PackageManager manager = context.getPackageManager();
					try {
						int versionCode = manager.getPackageInfo(package_, 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					if (mFile != null&&mFile.exists()) {
						if (isroot) {
			        		showInstalling();
			        	}else {
			        		showInstall();
						}
					}else {
						showDownload();
					}
				}
			}
			
		} else {
			// Any other status, including -1 when no row exists, is decided by the installed
			// package and the file alone.
			if (AppUtils.checkApkExist(context, package_)) {
				showOpen();
				PackageManager manager = context.getPackageManager();
				try {
					int versionCode = manager.getPackageInfo(package_, 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}else {
				if (mFile != null&&mFile.exists()) {//安装包存在
					if (isroot) {
		        		showInstalling();
		        	}else {
		        		showInstall();
					}
				}else {
					showDownload();
				}
			}
		}
	}

    /**
     * Shows the downloading panel and asks the service to resume with flag 4, passing the stored
     * byte count as "hasRead" and the stored URL; with no row these stay 0 and null.
     */
    public void clickContinu(){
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
		String sql="select dsize,durl from download where softId="+softId;
		Cursor cursor = dbAdapter.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			hasRead=cursor.getInt(0);
			durl=cursor.getString(1);
			cursor.close();
		}
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("path", durl);
		intent.putExtra("softId", softId);
		intent.putExtra("package_", package_);
		intent.putExtra("hasRead", hasRead);
		intent.putExtra("flagPosition", position);
		intent.putExtra("appName", name);
		intent.putExtra("flag", 4);
		context.getApplicationContext().startService(intent);
    }

    /**
     * Shows the Download panel again and sends the service flag 5 with the same path, id, package
     * and name extras.
     */
    public void clickCancle(){
    	software_info_foot1_down.setVisibility(View.VISIBLE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);
		software_info_foot8_open.setVisibility(View.GONE);
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("path", dPath);
		intent.putExtra("softId", softId);
		intent.putExtra("package_", package_);
		intent.putExtra("appName", name);
		intent.putExtra("flag", 5);
		context.getApplicationContext().startService(intent);
		
    }

    /**
     * Shows the paused panel and sends the service flag 3; the caller sets the fragment's flag
     * itself.
     */
    public void clickPause(){
    	software_info_foot1_down.setVisibility(View.GONE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.VISIBLE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);
		software_info_foot8_open.setVisibility(View.GONE);
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra("path", dPath);
		intent.putExtra("softId", softId);
		intent.putExtra("package_", package_);
		intent.putExtra("appName", name);
		intent.putExtra("flag", 3);
		context.getApplicationContext().startService(intent);
    }
    
    /**
     * Each show method makes one of the eight footer panels visible and hides the rest; none of
     * them touches the database or the service.
     */
    public void showInstall(){
    	software_info_foot1_down.setVisibility(View.GONE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.VISIBLE);
		software_info_foot7_installing.setVisibility(View.GONE);
		software_info_foot8_open.setVisibility(View.GONE);
    }
    
    public void showOpen(){
    	software_info_foot1_down.setVisibility(View.GONE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);
		software_info_foot8_open.setVisibility(View.VISIBLE);
    }
    
    public void showFailed(){
    	software_info_foot1_down.setVisibility(View.GONE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.VISIBLE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);
		software_info_foot8_open.setVisibility(View.GONE);
    }
    private void showDownload() {
    	software_info_foot1_down.setVisibility(View.VISIBLE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.GONE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);
		software_info_foot8_open.setVisibility(View.GONE);
	}
    
    private void showInstalling() {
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
     * Shows the loading panel, sets flag 3 and posts message 1 from a worker thread; the handler
     * then records the download and starts the service on the main thread.
     */
    private void clickDownload() {
    	software_info_foot1_down.setVisibility(View.GONE);
		software_info_foot4_downing.setVisibility(View.GONE);
		software_info_foot3_load.setVisibility(View.VISIBLE);
		software_info_foot2_pause.setVisibility(View.GONE);
		software_info_foot5_networkFaied.setVisibility(View.GONE);
		software_info_foot6_install.setVisibility(View.GONE);
		software_info_foot7_installing.setVisibility(View.GONE);
		software_info_foot8_open.setVisibility(View.GONE);
		flag = 3;
		new Thread() {
			public void run() {
			try {
				Message message=new Message();
				message.what=1;
				downLoadHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				downLoadHandler.sendMessage(downLoadHandler.obtainMessage(0));
			}
		};
		}.start();
	}
	/**
	 * Handles messages on the main thread: 0 shows the error state, 1 starts a new download, 3
	 * shows a toast, and START_OPEN_APP grants the reward and reports it.
	 */
	@SuppressLint("HandlerLeak")
	class DownLoadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only sent when clickDownload's sendMessage throws; it switches to the network-failed
			// panel.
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
			// Starts the download and marks it running with flag 4.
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
				// A row is inserted only when none exists for softId, with status 2, pauseflag 1,
				// dsize 0, the size text in ssize and size 0; until the service updates it,
				// resetBtn reads this row as paused.
				String sql="select softId from download where softId="+softId;
				Cursor cursor = dbAdapter.rawQuery(sql,null);
				if (cursor.getCount()==0) {
					sql="insert into download (softId,name,_package,version,spath,durl,iurl,status,pauseflag,dsize,ssize,size) " +
							"values (?,?,?,?,?,?,?,?,?,?,?,?)";
					dbAdapter.execSQL(sql,new Object[]{softId,name,package_,version,"",dPath,"",2,1,0,size,0});
				}
				// No "flag" extra is put here, unlike pause (3), resume (4) and cancel (5).
				Intent intent = new Intent(context, DownloadService.class);
				intent.putExtra("path", dPath);
				intent.putExtra("softId", softId);
				intent.putExtra("package_", package_);
				intent.putExtra("flagPosition", position);
				intent.putExtra("appName", name);
				context.getApplicationContext().startService(intent);
				break;
			case 3:
				Toast.makeText(context, "root权限获取失败，将进行普通安装", Toast.LENGTH_SHORT).show();
				break;
			// Fires openTime milliseconds after the app was opened from the Open button.
			case START_OPEN_APP://打开软件回调
				Toast.makeText(context, "恭喜您已获得红包奖励", Toast.LENGTH_SHORT).show();
				openAppRequest();
				break;
			}
		}
	}
	
    /**
     * Sends mobile, uid, activity id and sort id to the completion endpoint on a background
     * thread; the response is not read, and failures are only logged.
     */
    private void openAppRequest() {
    	new Thread() {
			public void run() {
			List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
			list.add(new KeyValueCollection("mobile", MarketConstants.mobileNo));
			list.add(new KeyValueCollection("uid", MarketConstants.Uid));
			list.add(new KeyValueCollection("activity_id", String.valueOf(softId)));
			list.add(new KeyValueCollection("sort_id", sortId));
			try {
				HttpTool.sendRequest("http://api.example/api/APP/donelog_notify.php", list, MarketConstants.mobileNo, "donelog_notify");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		};
		}.start();
	}
    
    /**
     * Fetches the task detail from the server in the background and, on the main thread, fills the
     * page, stores download fields and picks the footer, or shows the reload screen on any
     * failure.
     */
    class LoadDetailTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... params) {
            // Stays null when the request or JSON parsing fails, which sends onPostExecute to its
            // network-error branch.
            JSONObject object = null;
            try {
                List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
                list.add(new KeyValueCollection("mobile", MarketConstants.mobileNo));
                list.add(new KeyValueCollection("uid", MarketConstants.Uid));
                list.add(new KeyValueCollection("activity_id", String.valueOf(softId)));
                String jsonString = HttpTool.sendRequest("http://api.example/api/APP/get_activity_desc.php", list,
												 MarketConstants.mobileNo, "get_activity_desc");
                object = new JSONObject(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Expects "data" as an array: element 0 holds "detail", element 1 the "rule" list for
            // the status adapter, element 2 the "action" list whose first entry gives title,
            // delay, action text and sort id.
            if (json != null) {
                try {
                    JSONArray resultDetails = json.optJSONArray("data");
                    jsonDoneStatus = resultDetails.optJSONObject(1).optJSONArray("rule");
                    adapter = new SoftdoneStatusAdapter(context, jsonDoneStatus);
                    listView.setAdapter(adapter);
                    AppUtils.setListViewHeightBasedOnChildren(listView);
                    jsonAction = resultDetails.optJSONObject(2).optJSONArray("action");
                    titleBt = jsonAction.optJSONObject(0).optString("title");
                    // A missing or non-numeric "longtime" makes parseLong throw, and a missing
                    // element above leads to a NullPointerException; both land in the catch that
                    // shows the reload screen.
                    openTime = Long.parseLong(jsonAction.optJSONObject(0).optString("longtime"));
                    action = jsonAction.optJSONObject(0).optString("action");
                    sortId = jsonAction.optJSONObject(0).optString("sort");
                    MarketConstants.sortId = sortId;
                    MarketConstants.action = action;
                    // The spinner is hidden and the page and footer shown before the detail fields
                    // are read, so a later exception hides them again in the catch.
                    view.findViewById(R.id.load).setVisibility(View.GONE);
					view.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
					software_info_foot = (LinearLayout) context.findViewById(R.id.software_info_foot);
					software_info_foot.setVisibility(View.VISIBLE);
					context.findViewById(R.id.bottum_bar_top_foot).setVisibility(View.VISIBLE);
                    String icon = resultDetails.optJSONObject(0).optJSONObject("detail").optString("icon");
                    dPath = resultDetails.optJSONObject(0).optJSONObject("detail").optString("download");//下载地址
                    name = resultDetails.optJSONObject(0).optJSONObject("detail").optString("name");//软件名称
                    String describes = resultDetails.optJSONObject(0).optJSONObject("detail").optString("describes");//更新描述
                    String relevantsummary = resultDetails.optJSONObject(0).optJSONObject("detail").optString("relevantsummary");
                    String totalmoney = resultDetails.optJSONObject(0).optJSONObject("detail").optString("totalmoney");//总金额
            		version = resultDetails.optJSONObject(0).optJSONObject("detail").optString("version");
            		size = resultDetails.optJSONObject(0).optJSONObject("detail").optString("size");
                    String count = resultDetails.optJSONObject(0).optJSONObject("detail").optString("count");//下载次数
                    String remark = resultDetails.optJSONObject(0).optJSONObject("detail").optString("describes");//简介
        			package_ = resultDetails.optJSONObject(0).optJSONObject("detail").optString("package");
                    // The loader returns a drawable it already has, or null; the callback later
                    // updates only an image view found with the URL as its tag, using the empty
                    // icon when loading failed.
                    Drawable drawable = imageLoader.loadDrawable(icon, context, true, new AsyncImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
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
                    if (drawable == null) {
                        sofeinfor_head.setImageResource(R.drawable.icon_empty);
                    } else {
                        sofeinfor_head.setImageDrawable(drawable);
                    }
                    sofeinfor_name.setText(name);
                    soft_money.setText("¥" + totalmoney);
                    soft_vesion.setText("版本:" + version);
                    soft_size.setText("大小:" + size);
                    download_number.setText("超过" + count + "次下载");
                    soft_relevantsummary.setText(relevantsummary);
                    Expandtext expandtext1 = new Expandtext(softinfo_desc1,softinfo_update_explain_details_short,softinfo_update_explain_details_long,softinfo_expand,describes);//显示更新
                    // Set here so resetBtn can check whether the package file already exists;
                    // before the first load mFile is null and resetBtn treats the file as missing.
                    mFile = new File(MarketConstants.MkDir("soft") + package_ + ".apk");
                    
                    resetBtn();
                } catch (Exception e) {
                    e.printStackTrace();
		            if (!AppUtils.checkNetwork(context)) {
						Intent intent = new Intent(context,NetWorkSeting.class);
						intent.putExtra("activityId", 2);
						context.startActivityForResult(intent, 2);
					}
                    view.findViewById(R.id.scrollView1).setVisibility(View.GONE);
					view.findViewById(R.id.load).setVisibility(View.GONE);
					view.findViewById(R.id.reload).setVisibility(View.VISIBLE);
					context.findViewById(R.id.software_info_foot).setVisibility(View.GONE);
					context.findViewById(R.id.bottum_bar_top_foot).setVisibility(View.GONE);
                }
            } else {
                //加载网络错误，网络不通时弹框
	            if (!AppUtils.checkNetwork(context)) {
					Intent intent = new Intent(context,NetWorkSeting.class);
					intent.putExtra("activityId", 2);
					context.startActivityForResult(intent, 2);
				}
				view.findViewById(R.id.scrollView1).setVisibility(View.GONE);
				view.findViewById(R.id.load).setVisibility(View.GONE);
				view.findViewById(R.id.reload).setVisibility(View.VISIBLE);
				context.findViewById(R.id.software_info_foot).setVisibility(View.GONE);
				context.findViewById(R.id.bottum_bar_top_foot).setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Callback type exposing a setter that takes this fragment.
     */
    public interface ResultValueSoftWare {
        void setSoftWareIntroduce(SoftWareIntroduceFragment f);
    }
    
    /**
     * Unregisters both receivers that onActivityCreated registered on the same activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(progressReceiver);
        context.unregisterReceiver(installReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    	resetBtn();
    	new LoadDetailTask().execute();
    }
    
    /**
     * With a network, shows the spinner and reloads the detail; without one, the settings page
     * opens only when neither the Wi-Fi nor the network preference flag is set.
     */
    private void reLoad() {
		if (AppUtils.checkNetwork(context)) {
			view.findViewById(R.id.load).setVisibility(View.VISIBLE);
			view.findViewById(R.id.reload).setVisibility(View.GONE);
			new LoadDetailTask().execute();
		} else {
			SharedPreferences settings = context.getSharedPreferences("isfirst_sharepreferences", 0);
			// The single bar evaluates both preference reads; the result is true when either flag
			// is set.
			if (settings.getBoolean("isWifiTrue", false) | settings.getBoolean("isNetworkTrue", false)) {
				return;
			} else {
				Intent intent = new Intent(context, NetWorkSeting.class);
				intent.putExtra("activityId", 2);
				context.startActivityForResult(intent, 2);
			}
		}
	}
    /* 
	 * 初始化获取系统变量，判断是否处于连接状态
	 */
	private boolean checkNetwork() {
		// No active network gives false; otherwise the answer is the active network's isAvailable.
		ConnectivityManager connectivityManager =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connectivityManager.getActiveNetworkInfo();
			if (network == null) {
			  return false;
			} else{
				return network.isAvailable();
			}
	}
}
