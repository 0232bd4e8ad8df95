/*
 * Fetches software entries from two HTTP endpoints and feeds them to an Activity's list page.
 * getValues starts FirstBackgroundTask when nothing is cached, which reads one batch, resets
 * pageNo to 1 and sets totalItems; getNext runs BackgroundTask only while mValues holds fewer than
 * totalItems entries. Each task parses JSON off the UI thread and reports through resultAvailable
 * with an id: 2 or 0 for first-load success or failure, 1 or -1 for page success or failure.
 * resultAvailable appends to mValues, calls the stored mCallback and switches the load, list and
 * reload views.
 */
package com.veltetix.llhb.game.page;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.game.jinjuzigame.page.AbstractDataLoaderHandler;
import com.game.jinjuzigame.page.AbstractDataResponseHandler;
import com.game.jinjuzigame.page.AbstractDataResult;
import com.veltetix.llhb.R;
import com.veltetix.llhb.game.NetWorkSeting;
import com.veltetix.llhb.game.bean.SoftwareBean;
import com.game.jinjuzigame.util.AppUtils;
import com.veltetix.llhb.game.util.MarketConstants;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.veltetix.llhb.tools.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

//Software Loader
public class SoftwareDataLoaderHandler implements AbstractDataLoaderHandler<SoftwareBean>, AbstractDataResponseHandler<AbstractDataResult<SoftwareBean>> {
	
	/**
	 * Holds every item received so far; resultAvailable appends each successful batch, and its
	 * size is what getNext compares with totalItems.
	 */
	private ArrayList<SoftwareBean> mValues = new ArrayList<SoftwareBean>();
	/**
	 * Last callback passed to getValues or getNext; resultAvailable reports to it, so a later call
	 * redirects pending results.
	 */
	private DataLoadedCallback<SoftwareBean> mCallback;
	private int mFlag;

	private int lastResultFlag = 0; //0:没网络 1:请求数据成功 2:首次请求数据成功  -1:数据无效
	/**
	 * Set only by FirstBackgroundTask, to the first batch's length; getNext requests a page only
	 * while mValues is smaller.
	 */
	private int totalItems;
	/**
	 * Takes the first non-zero maxItems seen in resultAvailable; only the first load fills
	 * maxItems, page results leave it 0.
	 */
	private int mMaxItems;
	/**
	 * FirstBackgroundTask sets it to 1 and BackgroundTask increments it before each request, so
	 * the first getNext asks for page 2.
	 */
	private int pageNo;
	private Activity mActivity;
	/**
	 * Set true by getNext and false by resultAvailable on ids 1 and 2; ids 0 and -1 leave it
	 * unchanged.
	 */
	private boolean mLoading;

	/**
	 * Returns the live list rather than a copy, so caller changes affect later callbacks and the
	 * getNext size check.
	 */
	public ArrayList<SoftwareBean> getValues() {
		return mValues;
	}
	public SoftwareDataLoaderHandler(Activity activity, int flag) {
		mActivity = activity;
		mFlag = flag;
	}
	@Override
	public int getMaxItems() {
		return mMaxItems;
	}
	@Override
	public void getNext(DataLoadedCallback<SoftwareBean> dataLoadedCallback) {		
		// totalItems is 0 until the first load completes, so no page is requested before then.
		if(mValues.size() < totalItems) {
			mLoading = true;
			mCallback = dataLoadedCallback;
			new BackgroundTask(SoftwareDataLoaderHandler.this).execute(mValues.size());
		} 
	}
	@Override
	public void getValues(DataLoadedCallback<SoftwareBean> dataLoadedCallback) {
		// With nothing cached, the first load runs and the callback is stored for its result;
		// otherwise the cached list is handed over at once and the stored callback stays
		// unchanged.
		if(mValues.isEmpty()) {
			mCallback = dataLoadedCallback;
			new FirstBackgroundTask(SoftwareDataLoaderHandler.this).execute();
		} else {
			dataLoadedCallback.dataLoaded(mValues);
		}
	}

	@Override
	public boolean isLoading() {
		return mLoading;
	}

	
	@Override
	public void resultAvailable(int requestId, AbstractDataResult<SoftwareBean> result) {
		// Id 1, a later page: the callback receives only the new batch, while mValues keeps the
		// whole list.
		if (requestId == 1) {
			mLoading = false;
			if(mMaxItems == 0) {
				mMaxItems = result.maxItems;
			}
			mValues.addAll(result.values);
			mCallback.dataLoaded(result.values);
		} else if (requestId == 2) {
			//首次加载
			mActivity.findViewById(R.id.load).setVisibility(View.GONE);
			mActivity.findViewById(R.id.ac_game_list).setVisibility(View.VISIBLE);
			mLoading = false;
			if (mMaxItems == 0) {
				mMaxItems = result.maxItems;
			}
			mValues.addAll(result.values);
			mCallback.dataLoaded(result.values);
			
		} else if (requestId == 0) {
			//没有网络
			if (!AppUtils.checkNetwork(mActivity)) {
				Intent intent = new Intent(mActivity, NetWorkSeting.class);
				intent.putExtra("activityId", 3);
				mActivity.startActivityForResult(intent, 3);
			}
			mActivity.findViewById(R.id.load).setVisibility(View.GONE);
			final View reloadView = mActivity.findViewById(R.id.reload);
			reloadView.setVisibility(View.VISIBLE);
			
			TextView btnReload = (TextView) reloadView
					.findViewById(R.id.icon_refresh_white);
			// Setting the listener replaces the previous one, so each tap retries the first load
			// through reLoad.
			btnReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SoftwareDataLoaderHandler.this.reLoad(reloadView);
				}
			});
		} else if (requestId == -1) {
			//已经加载过一次，加载数据出错
	    	mCallback.showLoading(false);
	    	mCallback.showReloading(true);
			final View reloadView = mActivity.findViewById(R.id.reload);
			reloadView.setVisibility(View.VISIBLE);
			TextView btnReload = (TextView) reloadView
					.findViewById(R.id.icon_refresh_white);
			btnReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.showLoading(true);
			    	mCallback.showReloading(false);
			    	new BackgroundTask(SoftwareDataLoaderHandler.this).execute(mValues.size());
				}
			});
		}
		setLastResultFlag(requestId);

	}
	
	/**
	 * Restarts the first load when a network is present; otherwise opens network settings only
	 * when neither saved flag in isfirst_sharepreferences is true, both defaulting to false.
	 */
	private void reLoad(View reloadView) {
		if (AppUtils.checkNetwork(mActivity)) {
			mActivity.findViewById(R.id.load).setVisibility(View.VISIBLE);
			reloadView.setVisibility(View.GONE);
			new FirstBackgroundTask(
					SoftwareDataLoaderHandler.this)
					.execute();
		} else {
			SharedPreferences settings = mActivity
					.getSharedPreferences(
							"isfirst_sharepreferences", 0);
			boolean isWifiTrue = settings.getBoolean(
					"isWifiTrue", false);
			boolean isNetworkTrue = settings
					.getBoolean("isNetworkTrue", false);
			// For example, isWifiTrue true and isNetworkTrue false makes the inner value true, so
			// no settings screen opens and the reload view stays.
			if (!(isWifiTrue | isNetworkTrue)) {
				Intent intent = new Intent(
						mActivity,
						NetWorkSeting.class);
				intent.putExtra("activityId", 3);
				mActivity
						.startActivityForResult(
								intent, 3);
			}
		}

	}
	
	public void setLastResultFlag(int lastResultFlag) {
		this.lastResultFlag = lastResultFlag;
	}

	/**
	 * Fetches one page from the market server; any exception turns the whole page into a null
	 * result.
	 */
	private class BackgroundTask extends
	AsyncTask<Integer, Void, AbstractDataResult<SoftwareBean>> {

		private AbstractDataResponseHandler<AbstractDataResult<SoftwareBean>> mResponseHandler;

		private BackgroundTask(AbstractDataResponseHandler<AbstractDataResult<SoftwareBean>> responseHandler) {
			mResponseHandler = responseHandler;
		}

		@Override
		protected AbstractDataResult<SoftwareBean> doInBackground(
				Integer... params) {
				ArrayList<SoftwareBean> values = null;
				AbstractDataResult<SoftwareBean> result = null;
				try {
					pageNo++;
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("type", "3"));
					param.add(new BasicNameValuePair("flag", String.valueOf(mFlag)));
					param.add(new BasicNameValuePair("pageSize", String.valueOf(MarketConstants.MAX_SIZE_PER_PAGE)));
					param.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
					String response = HttpTool.invokeServer(param,
							"http://market.example:8090/server/market");// 软件或游戏
					JSONObject jsobject;
						jsobject = new JSONObject(response);
	
						// getJSONArray, getInt and getString throw on any missing key, so one
						// incomplete entry discards the page.
						JSONArray array = jsobject.getJSONArray("data");
						int arrayLength = array.length();
						values = new ArrayList<SoftwareBean>(arrayLength);
						for (int i = 0; i < arrayLength; i++) {
							JSONObject object = array.getJSONObject(i);
							SoftwareBean bean = new SoftwareBean();
							bean._id = object.getInt("id");
							bean.sofeinfor_name = object.getString("name");
							// 软件的图标
							bean.icon = object.getString("icon");
							// 描述信息
							bean.download_number = object.getString("develope");
							// 软件的大小
							bean.soft_size = object.getString("size");
							// 包名
							bean.packageName = object.getString("package");
							// 软件的下载地址
							bean.download = object.getString("download");
							// 软件的版本号
							bean.code = object.getInt("code");
							// 软件的版本名称
							bean.version = object.getString("version");
							// 检查软件是否安装
							if (AppUtils.checkApkExist(mActivity, bean.packageName)) {
								// If the package lookup fails, installedCode stays 0 and any positive
								// server code marks an update; updateMsg is set only for installed
								// packages.
								int installedCode = 0;
								// Installed versionCode compared with the server code below:
								// installed 5 and server 6 sets the update text, 6 and 6 clears
								// it.
								try {
									installedCode = mActivity
											.getPackageManager()
											.getPackageInfo(bean.packageName,
													0).versionCode;
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
								// 当前软件的code号小于服务器上的code号，则表示软件需要有更新
								if (installedCode < bean.code) {
									bean.updateMsg = "有更新";
								} else
									bean.updateMsg = "";
							}
							values.add(bean);
	
						}
						// maxItems stays 0 here, so resultAvailable keeps the earlier mMaxItems.
						result = new AbstractDataResult<SoftwareBean>();
						result.values = values;
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
				
				return result;

		}

		@Override
		protected void onPostExecute(AbstractDataResult<SoftwareBean> result) {
			// Runs on the UI thread: null maps to -1, anything else to 1.
			if (result==null) {
				mResponseHandler.resultAvailable(-1, result);
			}else {
				mResponseHandler.resultAvailable(1, result);
			}
			
		}

	}
	
	/**
	 * Loads the first batch from the activity endpoint, sending the mobile number and uid from
	 * MarketConstants.
	 */
	private class FirstBackgroundTask extends
			AsyncTask<Void, Void, AbstractDataResult<SoftwareBean>> {

		private AbstractDataResponseHandler<AbstractDataResult<SoftwareBean>> mResponseHandler;

		private FirstBackgroundTask(AbstractDataResponseHandler<AbstractDataResult<SoftwareBean>> responseHandler) {
			mResponseHandler = responseHandler;
		}

		@Override
		protected AbstractDataResult<SoftwareBean> doInBackground(
				Void... params) {
			ArrayList<SoftwareBean> values = null;
			AbstractDataResult<SoftwareBean> result = null;
			try {
				// Reset before the request, so it is 1 whether or not the first load succeeds.
				pageNo = 1;
				List<KeyValueCollection> propertys = new ArrayList<KeyValueCollection>();
				propertys.add(new KeyValueCollection("mobile",
						MarketConstants.mobileNo));
				propertys.add(new KeyValueCollection("uid", MarketConstants.Uid));
				try {
					String response = HttpTool.sendRequest(
							"http://game.example/api/game/get_activity.php",
							propertys, MarketConstants.mobileNo,
							"get_activity");
					// A non-JSON body or missing data array throws here and yields null, which
					// resultAvailable handles as id 0.
					JSONObject object = new JSONObject(response);
					JSONArray activityArray = object
							.getJSONArray("data");
					// totalItems and maxItems both become this batch's size; for example, 8 items
					// gives 8.
					totalItems = activityArray.length();
					int arrayLength = activityArray.length();
					values = new ArrayList<SoftwareBean>(arrayLength);
					for (int i = 0; i < arrayLength; i++) {
						JSONObject jobject = activityArray
								.getJSONObject(i);
						SoftwareBean bean = new SoftwareBean();
						// opt getters give 0 or an empty string for missing keys, so incomplete
						// entries are kept; name, progress and describes are URL-decoded as UTF-8,
						// and a malformed escape fails the whole load.
						bean._id = jobject.optInt("id");
						bean.sofeinfor_name = java.net.URLDecoder.decode(
								jobject.optString("name"), "UTF-8");
						// For example, totalmoney 12.5 becomes "¥ 12.5".
						bean.soft_money = "¥" + " "
								+ jobject.optString("totalmoney");
						bean.soft_progress = java.net.URLDecoder.decode(
								jobject.optString("progress"), "UTF-8");
						// 软件的图标
						bean.icon = jobject.optString("icon");
						// 描述信息
						bean.download_number = java.net.URLDecoder.decode(
								jobject.optString("describes"), "UTF-8");
						// 软件的大小
						bean.soft_size = jobject.optString("size");
						// 包名
						bean.packageName = jobject.optString("package");
						// 软件的下载地址
						bean.download = jobject.optString("download");
						// 软件的版本号
						bean.code = jobject.optInt("code");
						// 软件的版本名称
						bean.version = jobject.optString("version");
						// 检查软件是否安装
						if (AppUtils.checkApkExist(mActivity, bean.packageName)) {
							int installedCode = 0;
							try {
								installedCode = mActivity
										.getPackageManager()
										.getPackageInfo(bean.packageName, 0).versionCode;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							// 当前软件的code号小于服务器上的code号，则表示软件需要有更新
							if (installedCode < bean.code) {
								bean.updateMsg = "有更新";
							} else
								bean.updateMsg = "";
						}
						values.add(bean);
					}
					result = new AbstractDataResult<SoftwareBean>();
					result.values = values;
					result.maxItems = totalItems;
				} catch (Exception e) {
					e.printStackTrace();
					result = null;
				}
			}catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;

		}

		@Override
		protected void onPostExecute(AbstractDataResult<SoftwareBean> result) {
			// null maps to 0, the first-load failure path, and a parsed batch to 2.
			if (result==null) {
				mResponseHandler.resultAvailable(0, result);
			}else {
				mResponseHandler.resultAvailable(2, result);
			}
			
		}

	}
}
