/*
 * Loads SoftwareBean entries from remote servers for an Activity and hands them to a
 * DataLoadedCallback. getValues starts FirstBackgroundTask when nothing is held yet, and getNext
 * starts BackgroundTask to fetch one more page. Each task parses a JSON "data" array and posts its
 * result to resultAvailable with a flag: 2 or 0 for the first load, 1 or -1 for a page.
 * resultAvailable then appends to mValues, forwards the batch and switches the Activity's load,
 * list and reload views. pageNo, totalItems and mValues are written by both the background tasks
 * and the UI thread.
 */
package com.game.jinjuzigame.page;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.game.jinjuzigame.R;
import com.game.jinjuzigame.bean.SoftwareBean;
import com.game.jinjuzigame.main.NetWorkSeting;
import com.game.jinjuzigame.util.AppUtils;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.game.jinjuzigame.util.MarketConstants;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SoftwareDataLoaderHandler implements AbstractDataLoaderHandler<SoftwareBean>, AbstractDataResponseHandler<AbstractDataResult<SoftwareBean>> {

	/**
	 * Set by getNext when a page request starts; cleared only in the flag 1 and 2 branches of
	 * resultAvailable.
	 */
	private boolean mLoading;
	/**
	 * Copied from the first result whose handling finds it still 0, and never changed after that.
	 */
	private int mMaxItems;

	/**
	 * Every entry received so far, in arrival order; its size is the count getNext compares
	 * against totalItems.
	 */
	private ArrayList<SoftwareBean> mValues = new ArrayList<SoftwareBean>();
	private AbstractDataLoaderHandler.DataLoadedCallback<SoftwareBean> mCallback;

	/**
	 * Last page number requested: FirstBackgroundTask sets it to 1, so the first BackgroundTask
	 * asks for page 2, and a failed page request steps it back.
	 */
	private int pageNo;
	/**
	 * Set from the first load's array length; getNext fetches only while mValues holds fewer
	 * entries. For example, a first load of 12 entries leaves size 12 and totalItems 12, so
	 * getNext starts nothing.
	 */
	private int totalItems;
	/**
	 * Flag of the most recent resultAvailable call, stored by setLastResultFlag.
	 */
	private int lastResultFlag = 0;
	private Activity mActivity;
	/**
	 * Sent to the paging server as the "flag" request parameter.
	 */
	private int mFlag;

	public SoftwareDataLoaderHandler(Activity activity, final int flag) {

		mActivity = activity;
		mFlag = flag;
	}

	/**
	 * Returns the held list itself, so later loads show up in the list a caller already has.
	 */
	public ArrayList<SoftwareBean> getValues() {
		return mValues;
	}

	@Override
	public int getMaxItems() {
		return mMaxItems;
	}

	@Override
	public void getNext(AbstractDataLoaderHandler.DataLoadedCallback<SoftwareBean> callback) {
		// The page request and the stored callback are set only while more items are expected;
		// otherwise the call does nothing and the callback is never invoked.
		if (mValues.size() < totalItems) {
			mLoading = true;
			mCallback = callback;
			new BackgroundTask(this).execute(mValues.size());
		}
	}

	@Override
	public void getValues(AbstractDataLoaderHandler.DataLoadedCallback<SoftwareBean> callback) {
		// The callback is stored only when starting the first load; if values are already held,
		// the callback gets the whole list at once with no request.
		if (mValues.isEmpty()) {
			mCallback = callback;
			new FirstBackgroundTask(this).execute();
		} else
			callback.dataLoaded(mValues);
	}

	@Override
	public boolean isLoading() {
		return mLoading;
	}

	/**
	 * Fetches one page from the paging server and reports flag 1 with the parsed batch, or -1 when
	 * any step throws.
	 */
	private class BackgroundTask extends AsyncTask<Integer, Void, AbstractDataResult<SoftwareBean>> {

		private AbstractDataResponseHandler<AbstractDataResult<SoftwareBean>> mResponseHandler;

		private BackgroundTask(AbstractDataResponseHandler<AbstractDataResult<SoftwareBean>> responseHandler) {
			mResponseHandler = responseHandler;
		}

		@Override
		protected AbstractDataResult<SoftwareBean> doInBackground(Integer... params) {

			try {

				// Advanced before the request so the page number sent is the next one; the catch
				// block undoes this.
				pageNo = pageNo + 1;
				int pageSize = MarketConstants.MAX_SIZE_PER_PAGE;

				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("type", "3"));
				list.add(new BasicNameValuePair("flag", String.valueOf(mFlag)));
				list.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
				list.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
				String response = HttpTool.invokeServer(list, "http://apps.market.example:8090/server/market");

				// getJSONArray, getInt and getString throw on a missing key, so one incomplete
				// item makes the whole page fail and return null.
				JSONObject jsonObject = new JSONObject(response);

				JSONArray result = jsonObject.getJSONArray("data");

				final int  ARRAY_LENGTH = result.length();
				final ArrayList<SoftwareBean> values = new ArrayList<SoftwareBean>(ARRAY_LENGTH);

				for (int i = 0; i < ARRAY_LENGTH; i++) {

					JSONObject item = result.getJSONObject(i);
					SoftwareBean appDownBean = new SoftwareBean();
					appDownBean._id = item.getInt("id");
					appDownBean.sofeinfor_name = item.getString("name");
					appDownBean.icon = item.getString("icon");
					// download_number is filled from the "develope" key.
					appDownBean.download_number = item.getString("develope");

					appDownBean.avg = item.getInt("avg");
					appDownBean.soft_size = item.getString("size");
					appDownBean.packageName = item.getString("package");
					appDownBean.download = item.getString("download");
					appDownBean.code = item.getInt("code");
					appDownBean.version = item.getString("version");
					// Only installed packages get an updateMsg. If the package lookup throws, code
					// stays 0, so any positive server code counts as an update. For example,
					// installed 5 and server 7 set the update text, while 7 and 7 set it empty.
					if (AppUtils.checkApkExist(mActivity, appDownBean.packageName)) {
						int code = 0;
						try {
							code = mActivity.getPackageManager().getPackageInfo(appDownBean.packageName, 0).versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						if (code < appDownBean.code) {
							appDownBean.updateMsg = "有更新";
						} else {
							appDownBean.updateMsg = "";
						}
					}
					values.add(appDownBean);
				}

				// maxItems is left at 0 here, so page results never set mMaxItems.
				AbstractDataResult<SoftwareBean> result2 = new AbstractDataResult<SoftwareBean>();
				result2.values = values;
				return result2;

			} catch (Exception e) {
				// Restores the page number so a retry from the reload button requests the same
				// page again.
				pageNo = pageNo - 1;
				try {
					e.printStackTrace();
					return null;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(AbstractDataResult<SoftwareBean> result) {
			// A null result means the fetch failed and maps to -1; anything else maps to 1.
			if (result == null)
				mResponseHandler.resultAvailable(-1, result);
			else
				mResponseHandler.resultAvailable(1, result);
		}
	}

	/**
	 * First load: fetches the whole activity list in one request, sets totalItems and reports flag
	 * 2, or 0 when anything throws.
	 */
	private class FirstBackgroundTask extends AsyncTask<Void, Void, AbstractDataResult<SoftwareBean>> {

		private AbstractDataResponseHandler<AbstractDataResult<SoftwareBean>> mResponseHandler;

		private FirstBackgroundTask(AbstractDataResponseHandler<AbstractDataResult<SoftwareBean>> responseHandler) {
			mResponseHandler = responseHandler;
		}

		@Override
		protected AbstractDataResult<SoftwareBean> doInBackground(Void... params) {

			try {
				// Resets paging, so a reload started by reLoad counts pages from the beginning
				// again.
				pageNo = 1;

				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				list.add(new KeyValueCollection("mobile", MarketConstants.mobileNo));
				list.add(new KeyValueCollection("uid", MarketConstants.Uid));

				try {
					String response = HttpTool.sendRequest("http://api.activity.example/api/APP/get_activity.php", list, MarketConstants.mobileNo, "get_activity");
					JSONObject jsonObject = new JSONObject(response);
					JSONArray result = jsonObject.getJSONArray("data");

					totalItems = result.length();

					final int ARRAY_LENGTH = result.length();
					final ArrayList<SoftwareBean> values = new ArrayList<SoftwareBean>(ARRAY_LENGTH);
					for (int i = 0; i < ARRAY_LENGTH; i++) {
						JSONObject item = result.getJSONObject(i);
						SoftwareBean appDownBean = new SoftwareBean();
						// opt* accessors default a missing int to 0 and a missing string to "", so
						// absent keys do not fail the load the way they do in BackgroundTask.
						appDownBean._id = item.optInt("id");
						// URLDecoder turns %XX escapes and '+' into characters; a malformed escape
						// throws, which is caught and yields flag 0.
						appDownBean.sofeinfor_name = URLDecoder.decode(item.optString("name"), "UTF-8");
						// The amount is shown after a yen sign and a space.
						appDownBean.soft_money = "\u00A5 " + item.optString("totalmoney");
						appDownBean.soft_progress = URLDecoder.decode(item.optString("progress"), "UTF-8");

						appDownBean.icon = item.optString("icon");
						// download_number here comes from the decoded "describes" text rather than
						// "develope".
						appDownBean.download_number = URLDecoder.decode(item.optString("describes"), "UTF-8");

						appDownBean.avg = item.optInt("avg");
						appDownBean.soft_size = item.optString("size");
						appDownBean.packageName = item.optString("package");
						appDownBean.download = item.optString("download");
						appDownBean.code = item.optInt("code");
						appDownBean.version = item.optString("version");

						if (AppUtils.checkApkExist(mActivity, appDownBean.packageName)) {
							int code = 0;
							try {
								code = mActivity.getPackageManager().getPackageInfo(appDownBean.packageName, 0).versionCode;
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}

							if (code < appDownBean.code) {
								appDownBean.updateMsg = "有更新";
							} else {
								appDownBean.updateMsg = "";
							}
						}
						values.add(appDownBean);
					}

					AbstractDataResult<SoftwareBean> result2 = new AbstractDataResult<SoftwareBean>();
					// Carries the total, so resultAvailable sets mMaxItems to it on the first
					// load.
					result2.maxItems = totalItems;
					result2.values = values;
					return result2;
				}

				catch (Exception e) {
					e.printStackTrace();
					return null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		@Override
		protected void onPostExecute(AbstractDataResult<SoftwareBean> result) {
			// A null result means the first load failed and maps to 0; anything else maps to 2.
			if (result == null)
				mResponseHandler.resultAvailable(0, result);
			else
				mResponseHandler.resultAvailable(2, result);
		}
	}

	@Override
	public void resultAvailable(final int resultFlag, AbstractDataResult<SoftwareBean> result) {

		// Flag 1, page loaded: only the new batch goes to the callback, while mValues keeps
		// everything.
		if (resultFlag == 1) {
			// some items are loaded
			mLoading = false;
			if (mMaxItems == 0) {
				mMaxItems = result.maxItems;
			}
			mValues.addAll(result.values);
			// mCallback must already be set; getNext and getValues store it before starting a
			// task.
			mCallback.dataLoaded(result.values);
		} else if (resultFlag == 2) {
			// some items are loaded
			mActivity.findViewById(R.id.load).setVisibility(View.GONE);
			mActivity.findViewById(R.id.ac_game_list).setVisibility(View.VISIBLE);
			mLoading = false;
			if (mMaxItems == 0) {
				mMaxItems = result.maxItems;
			}
			mValues.addAll(result.values);
			mCallback.dataLoaded(result.values);
		} else if (resultFlag == 0) {
			// Flag 0, first load failed: the network settings screen opens only when there is no
			// connection, but the reload view is shown either way.
			if (!AppUtils.checkNetwork(mActivity)) {
				Intent intent = new Intent(mActivity, NetWorkSeting.class);
				intent.putExtra("activityId", 3);
				mActivity.startActivityForResult(intent, 3);
			}

			mActivity.findViewById(R.id.load).setVisibility(View.GONE);
			final View reloadView = mActivity.findViewById(R.id.reload);

			reloadView.setVisibility(View.VISIBLE);

			final TextView btnReload = (TextView) reloadView.findViewById(R.id.icon_refresh_white);
			// Each failure sets a new click listener, replacing the previous one on the same view.
			btnReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					reLoad(reloadView);
				}
			});

		} else if (resultFlag == -1) {
			// Flag -1, page failed: the callback's loading state is turned off and its reload
			// state on. A click starts the same page again, because pageNo was stepped back.
			mCallback.showLoading(false);
			mCallback.showReloading(true);
			final View reloadView = mActivity.findViewById(R.id.reload);
			reloadView.setVisibility(View.VISIBLE);

			final TextView btnReload = (TextView) reloadView.findViewById(R.id.icon_refresh_white);
			btnReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					mCallback.showLoading(true);
					mCallback.showReloading(false);
					new BackgroundTask(SoftwareDataLoaderHandler.this).execute(mValues.size());
				}
			});

		}

		// Recorded after every branch, including flags that match no branch.
		setLastResultFlag(resultFlag);

	}

	/**
	 * With a connection, the loading view is shown again and the first load restarts. Without one,
	 * the settings screen opens only if neither stored preference flag is true.
	 */
	private void reLoad(final View reloadView) {
		if (AppUtils.checkNetwork(mActivity)) {
			mActivity.findViewById(R.id.load).setVisibility(View.VISIBLE);
			reloadView.setVisibility(View.GONE);
			new SoftwareDataLoaderHandler.FirstBackgroundTask(this).execute();
		} else {
			final SharedPreferences settings = mActivity.getSharedPreferences("isfirst_sharepreferences", 0);
			final boolean isWifiTrue = settings.getBoolean("isWifiTrue", false);
			final boolean isNetworkTrue = settings.getBoolean("isNetworkTrue", false);
			// A non-short-circuit OR of two booleans, which gives the same result as ||.
			if (!(isWifiTrue | isNetworkTrue)) {
				Intent intent = new Intent(mActivity, NetWorkSeting.class);
				intent.putExtra("activityId", 3);
				mActivity.startActivityForResult(intent, 3);
			}
		}

	}

	public void setLastResultFlag(int lastResultFlag) {
		this.lastResultFlag = lastResultFlag;
	}

}
