/*
 * Loads a description for one softId from a remote endpoint and shows it in one of three layouts:
 * loading, retry or message. Only one layout is visible at a time. onCreateView inflates the views
 * and starts the first request. A worker thread fetches and parses the result, stores it in
 * resultDetails and signals success or failure through a Handler. The Handler switches the layouts
 * on the thread that created it. The refresh button runs the same path again.
 */
package com.game.jinjuzigame.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.jinjuzigame.R;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.game.jinjuzigame.util.MarketConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SoftWareCommentFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Set only by the two-argument constructor; the no-argument constructor leaves it null and
	 * softId at 0.
	 */
	private FragmentActivity context;

	private View view;

	/**
	 * These message codes pass the request outcome from the worker thread to BonusDetailHandler.
	 */
	private static final int BONUSDETAILS_SUCCESS = 1;
	private static final int BONUSDETAILS_FAIL = -1;

	private TextView bonusDetails;
	// 失败刷新按钮
	private TextView icon_refresh;
	// 加载
	private LinearLayout load;
	// 失败
	private LinearLayout reload;

	private LinearLayout msgLayout;

	private BonusDetailHandler handler = new BonusDetailHandler();

	/**
	 * Written by the worker thread before it sends BONUSDETAILS_SUCCESS, so the handler reads the
	 * object that was just parsed.
	 */
	private JSONObject resultDetails;

	private int softId;

	public SoftWareCommentFragment() {

	}

	public SoftWareCommentFragment(FragmentActivity context, int softId) {
		this.context = context;
		this.softId = softId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ac_comment_list, container, false);
		initView();
		getBonusDetailsRequest();
		return view;
	}

	private void initView() {
		bonusDetails = (TextView) view.findViewById(R.id.bonusDetails);
		load = (LinearLayout) view.findViewById(R.id.load);
		reload = (LinearLayout) view.findViewById(R.id.reload);
		msgLayout = (LinearLayout) view.findViewById(R.id.msg);
		icon_refresh = (TextView) view.findViewById(R.id.icon_refresh_white);
		icon_refresh.setOnClickListener(this);

		// Starts in the loading state, since onCreateView calls the request right after this
		// method.
		load.setVisibility(View.VISIBLE);
		reload.setVisibility(View.GONE);
		msgLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.icon_refresh_white:
			// Each tap starts a new worker thread and puts the screen back into the loading state
			// until that thread reports.
			getBonusDetailsRequest();
			load.setVisibility(View.VISIBLE);
			reload.setVisibility(View.GONE);
			msgLayout.setVisibility(View.GONE);
			break;
		}
	}

	private void getBonusDetailsRequest() {
		Thread thread = new Thread() {
			public void run() {
				try {
					// Every request, including retries, waits 2 seconds before it posts mobile,
					// uid and activity_id.
					Thread.sleep(2000);
					List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
					list.add(new KeyValueCollection("mobile",
							MarketConstants.mobileNo));
					list.add(new KeyValueCollection("uid", MarketConstants.Uid));
					list.add(new KeyValueCollection("activity_id", String
							.valueOf(softId)));
					String response = HttpTool
							.sendRequest(
									"http://api.example/api/APP/get_activity_desc.php",
									list, MarketConstants.mobileNo,
									"get_activity_desc");
					try {
						// Expects a response such as {"data":[{"detail":{...}}]}; if "data" is
						// missing or empty, the chained call on null throws, and the outer catch
						// reports BONUSDETAILS_FAIL.
						resultDetails = new JSONObject(response).optJSONArray(
								"data").optJSONObject(0).optJSONObject("detail");
						if (resultDetails != null) {
							handler.sendEmptyMessage(BONUSDETAILS_SUCCESS);
						} else {
							handler.sendEmptyMessage(BONUSDETAILS_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(BONUSDETAILS_FAIL);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(BONUSDETAILS_FAIL);
				}

			};
		};
		thread.start();
	}

	@SuppressLint("HandlerLeak")
	class BonusDetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BONUSDETAILS_SUCCESS:
				load.setVisibility(View.GONE);
				reload.setVisibility(View.GONE);
				msgLayout.setVisibility(View.VISIBLE);
				// optString returns an empty string when "relevantinstructions" is absent, so the
				// message layout can show blank text.
				bonusDetails.setText(resultDetails
						.optString("relevantinstructions"));
				break;
			case BONUSDETAILS_FAIL:
				load.setVisibility(View.GONE);
				reload.setVisibility(View.VISIBLE);
				msgLayout.setVisibility(View.GONE);
				break;
			}
		}
	}

}
