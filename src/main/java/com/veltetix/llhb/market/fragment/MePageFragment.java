/*
 * Shows the signed-in user's account page: phone number, balance and experience, plus entries that
 * open the account's buy, exchange, download, favourites, invite, video, red envelope and trial
 * screens. Views are bound and filled from the cached user when created; each onResume then
 * fetches fresh user info on a background thread. That thread stores the response's "data" object
 * in userinfoJson and posts USERINFO_SUCCESS or USERINFO_FAIL, and the handler reads the same
 * field to format the balance and experience. Returning from the personal center tells the
 * MainFragActivity set through setMainActivity not to reload the home URL.
 */
package com.veltetix.llhb.market.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.game.jinjuzigame.main.type.ActivityTypeInfoList;
import com.veltetix.llhb.R;
import com.game.jinjuzigame.main.MainActivityDownloadNotifyList;
import com.veltetix.llhb.activity.HistoryFavourateActivity;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.market.activity.login.UserLogin;
import com.veltetix.llhb.market.activity.me.FlowBuy;
import com.veltetix.llhb.market.activity.me.FlowExchange;
import com.veltetix.llhb.market.activity.me.InviteFriends;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.veltetix.llhb.market.activity.me.PersonalCenter;
import com.veltetix.llhb.market.activity.me.RedEnvelope;
import com.veltetix.llhb.market.activity.me.VideoWall;
import com.veltetix.llhb.market.activity.me.WifiBuy;
import com.veltetix.llhb.market.activity.me.WifiExchange;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.tools.JBLTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MePageFragment extends SherlockFragment implements View.OnClickListener {
	public static final String TAG = "HOME_MePageFragment";
	private View view;
	private TextView phoneNo;// 电话
	private TextView gold;// 硬币
	private TextView exp;
	private LinearLayout person_layout_niubi;// 牛币查看
	private LinearLayout person_mytasks;
	private LinearLayout person_layout_exchange;// 余额兑换
	private LinearLayout person_layout_flowBuy;// 流量购买
	private LinearLayout person_layout_wifiBuy;// wifi购买
	private LinearLayout person_layout_flowExchange;// 流量兑换
	private LinearLayout person_layout_wifiExchange;// wifi兑换
	private LinearLayout person_layout_exp;// 经验
	private LinearLayout person_layout_redEnvelope;
	private LinearLayout person_layout_video;
	private TextView versionNumber;// 版本号
	private LinearLayout person_mydownLoad;
	private LinearLayout person_browseCollections;// 浏览 收藏
	private LinearLayout person_inviteFriends;// 邀请有礼
	private LinearLayout person_customerService;// 客服
	private MainFragActivity mainActivity;
	private static final int USERINFO_FAIL = -1;
	private static final int USERINFO_SUCCESS = 1;
	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper, and the
	 * network thread's results update views there.
	 */
	private Handler handler = new MePageHandler();
	/**
	 * Shared between the network thread, which writes it before posting a message, and the
	 * handler, which reads it on USERINFO_SUCCESS.
	 */
	private JSONObject userinfoJson;
	private RelativeLayout layout_portrait;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.market_fragment_main_me, container,
				false);
		// Views must be bound before initData writes into them. onResume fetches the user, whose
		// result arrives later through the handler.
		initView();
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the balance is fetched again whenever this page returns to the
		// foreground, for example after an exchange screen closes.
		getUserInfo();
	}

	private void initView() {
		person_layout_niubi = (LinearLayout) view
				.findViewById(R.id.person_layout_niubi);
		layout_portrait = (RelativeLayout) view
				.findViewById(R.id.layout_portrait);
		person_layout_exp = (LinearLayout) view
				.findViewById(R.id.person_layout_exp);
		person_layout_exchange = (LinearLayout) view
				.findViewById(R.id.person_layout_exchange);
		person_layout_flowExchange = (LinearLayout) view
				.findViewById(R.id.person_layout_flowExchange);
		person_layout_wifiExchange = (LinearLayout) view
				.findViewById(R.id.person_layout_wifiExchange);
		person_mydownLoad = (LinearLayout) view
				.findViewById(R.id.person_layout_mydownLoad);
		person_browseCollections = (LinearLayout) view
				.findViewById(R.id.person_layout_mybrowseCollections);
		person_inviteFriends = (LinearLayout) view
				.findViewById(R.id.person_layout_myinviteFriends);
		phoneNo = (TextView) view.findViewById(R.id.person_phoneNo);
		exp = (TextView) view.findViewById(R.id.person_exp);
		person_layout_flowBuy = (LinearLayout) view
				.findViewById(R.id.person_layout_flowBuy);
		person_layout_wifiBuy = (LinearLayout) view
				.findViewById(R.id.person_layout_wifiBuy);
		person_customerService = (LinearLayout) view
				.findViewById(R.id.person_layout_customerService);
		gold = (TextView) view.findViewById(R.id.person_niubi);
		person_mytasks = (LinearLayout) view
				.findViewById(R.id.person_layout_mytasks);
		person_layout_redEnvelope = (LinearLayout) view
				.findViewById(R.id.person_layout_redEnvelope);
		person_layout_video = (LinearLayout) view
				.findViewById(R.id.person_layout_video);
		versionNumber = (TextView) view
				.findViewById(R.id.person_versionNumber);
		person_customerService.setOnClickListener(this);
		person_layout_video.setOnClickListener(this);
		person_layout_redEnvelope.setOnClickListener(this);
		person_mytasks.setOnClickListener(this);
		person_layout_wifiBuy.setOnClickListener(this);
		person_layout_flowBuy.setOnClickListener(this);
		person_inviteFriends.setOnClickListener(this);
		person_browseCollections.setOnClickListener(this);
		person_mydownLoad.setOnClickListener(this);
		person_layout_wifiExchange.setOnClickListener(this);
		person_layout_flowExchange.setOnClickListener(this);
		person_layout_niubi.setOnClickListener(this);
		layout_portrait.setOnClickListener(this);
		person_layout_exchange.setOnClickListener(this);
		person_layout_exp.setOnClickListener(this);
	}

	private void initData() {
		// Each field is filled only when the cached user has a value; a null value leaves that
		// view with its layout text until the network result arrives.
		if (BusinessTool.getUser().getPhoneNumber() != null)
			phoneNo.setText(BusinessTool.getUser().getPhoneNumber());
		if (BusinessTool.getUser().getExperience() != null)
			exp.setText(BusinessTool.getUser().getExperience());
		if (BusinessTool.getUser().getGold() != null)
			gold.setText(BusinessTool.getUser().getGold());
		versionNumber.setText(JBLTools.getVersion(getActivity()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.person_layout_mytasks:
			// 我的试玩
			Bundle bundle = new Bundle();
			// Same nested "info" bundle of uid and phone number that HomePageFragment builds for
			// its trial code 10.
			bundle.putString("uid", BusinessTool.getUser().getUid());
			bundle.putString("mobileNo", BusinessTool.getUser().getPhoneNumber());
			Intent intent = new Intent(getActivity(), ActivityTypeInfoList.class);
			intent.putExtra("info", bundle);
			startActivity(intent);
			break;
		case R.id.person_layout_customerService:
			// Asks before dialling. Confirm starts ACTION_CALL, which places the call directly and
			// needs the CALL_PHONE permission; cancel only closes the dialog.
			new AlertDialog.Builder(getActivity())
					.setTitle("温馨提示")
					.setMessage("是否拨打客服电话?")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									startActivity(new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:000-00000000")));
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.layout_portrait:
			// A user with no uid has never signed in, so the portrait opens login instead of the
			// personal center.
			if (BusinessTool.getUser().getUid() == null) {// 无用户信息，返回登录页面
				startActivity(new Intent(getActivity(), UserLogin.class));
				break;
			}
			Intent personal_info = new Intent(getActivity(), PersonalCenter.class);
			personal_info.putExtra("action", "school_layout");
			// Request code 110, which onActivityResult below answers.
			startActivityForResult(personal_info, 110);
			break;
		case R.id.person_layout_video:
			startActivity(new Intent(getActivity(), VideoWall.class));
			break;
		case R.id.person_layout_redEnvelope:
			// 流量红包
			startActivity(new Intent(getActivity(), RedEnvelope.class));
			break;
		case R.id.person_layout_flowExchange:
			// 流量兑换
			startActivity(new Intent(getActivity(), FlowExchange.class));
			break;
		case R.id.person_layout_flowBuy:
			// 流量购买
			startActivity(new Intent(getActivity(), FlowBuy.class));
			break;
		case R.id.person_layout_wifiExchange:
			// wifi兑换
			startActivity(new Intent(getActivity(), WifiExchange.class));
			break;
		case R.id.person_layout_wifiBuy:
			// wifi购买
			startActivity(new Intent(getActivity(), WifiBuy.class));
			break;
		case R.id.person_layout_mydownLoad:
			// 我的下载
			startActivity(new Intent(getActivity(), MainActivityDownloadNotifyList.class));
			break;
		case R.id.person_layout_mybrowseCollections:
			// 浏览收藏
			startActivity(new Intent(getActivity(), HistoryFavourateActivity.class));
			break;
		case R.id.person_layout_myinviteFriends:
			// 邀请有礼
			startActivity(new Intent(getActivity(), InviteFriends.class));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 110 is handled whatever the resultCode is, so even a cancelled personal center
		// clears the home reload flag.
		switch (requestCode) {
		case 110:
			// Uses the activity given through setMainActivity, so that setter must be called
			// before a result arrives.
			mainActivity.setReloadHomeUrl(false);
			break;
		}
	}

	private void getUserInfo() {
		// Network work runs off the main thread; views are only changed later in MePageHandler.
		new Thread() {
			public void run() {
				String http_result = null;
				List<KeyValueCollection> keyValueCollections = new ArrayList<KeyValueCollection>();
				// Request time in whole seconds. For example, 1700000000123 ms gives 1700000000,
				// which is sent as "stime" and also passed separately to getUserUid.
				Long stime = System.currentTimeMillis() / 1000;
				String mobile = BusinessTool.getUser().getPhoneNumber();
				keyValueCollections.add(new KeyValueCollection("stime", stime
						+ ""));
				keyValueCollections.add(new KeyValueCollection("chid", "1"));
				keyValueCollections.add(new KeyValueCollection("mobile", mobile));
				keyValueCollections.add(new KeyValueCollection("type",
						"get_userinfo"));
				try {
					// A thrown request leaves http_result null, so no message is posted and the
					// page keeps its current values.
					http_result = HttpTool.getInstance().getUserUid(
							"http://m.example/api/?v=1.2", keyValueCollections,
							mobile, stime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (http_result != null) {
					try {
						userinfoJson = new JSONObject(http_result);
						// Only the "data" object is kept. If the response has none, the next line
						// throws, the catch below takes it, and no message is posted.
						userinfoJson = userinfoJson.optJSONObject("data");
						// An empty "gold" counts as failure.
						if (userinfoJson.optString("gold").length() != 0)
							handler.sendEmptyMessage(USERINFO_SUCCESS);
						else
							handler.sendEmptyMessage(USERINFO_FAIL);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	class MePageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case USERINFO_FAIL:

				break;
			case USERINFO_SUCCESS:
				// gold is divided by 100 and shown with two decimals: "1234" becomes 12.34 and
				// shows as "¥12.34"; 0 or a negative value shows as "¥0".
				DecimalFormat df = new DecimalFormat("#0.00");
				Double money = Double.parseDouble(userinfoJson
						.optString("gold")) / 100;
				if (money <= 0)
					gold.setText("¥0");
				else
					gold.setText("¥" + df.format(money));
				// The experience text is shown with the 经验值 suffix, replacing the bare value
				// initData set.
				exp.setText(userinfoJson.optString("exp") + "经验值");
				break;
			}
		}

	}

	public MainFragActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Must be called before a request 110 result arrives, because onActivityResult uses this
	 * activity without checking it.
	 */
	public void setMainActivity(MainFragActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

}
