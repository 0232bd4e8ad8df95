/*
 * Shows the current user's exchange history in a list. onCreate shows a progress dialog, then
 * historyRequest fetches the history on a worker thread, parses data.history into the historyJson
 * field and posts a status code to the handler. The handler runs on the main thread, dismisses the
 * dialog, and either binds the array to an adapter or shows a toast. historyJson is written before
 * the message is sent, so the handler reads the parsed value.
 */
package com.veltetix.llhb.market.activity.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.BaseFragActivity;
import com.veltetix.llhb.market.activity.adapter.ExchangeRecordAdapter;
import com.veltetix.llhb.market.activity.base.BaseProgressDialog;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兑换记录
 */
public class ExchangeRecord extends BaseFragActivity implements OnClickListener {

	private ListView listView;
	private ImageView back;
	private BaseProgressDialog dialog;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new ExchangeRecordHandler();
	private ExchangeRecordAdapter adapter;

	private JSONArray historyJson;
	/**
	 * Message codes the worker thread posts to the handler.
	 */
	private static final int HISTORY_SUCCESS = 1, HISTORY_FAILED = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_activity_me_exchangerecord);
		initView();
		initData();
		historyRequest();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listView1);
		back.setOnClickListener(this);
	}

	private void initData() {
		dialog = new BaseProgressDialog(this);
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取兑换记录
	 */
	private void historyRequest() {
		new Thread() {
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				list.add(new KeyValueCollection("mobile", BusinessTool.getUser()
						.getPhoneNumber()));
				list.add(new KeyValueCollection("uid", BusinessTool.getUser()
						.getUid()));
				String result = null;
				try {
					// Sends mobile and uid with the action name "get_HistoryList"; any exception
					// leaves result null, which leads to HISTORY_FAILED.
					result = HttpTool.sendRequest(
							"https://market.vendor.example/api/exchange/interface.php",
							list, BusinessTool.getUser().getPhoneNumber(),
							"get_HistoryList");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result != null) {
					try {
						JSONObject dataObject = new JSONObject(result);
						// A missing "data" object makes this throw and post HISTORY_FAILED; a
						// missing "history" array leaves historyJson null and still posts success.
						historyJson = dataObject.optJSONObject("data")
								.optJSONArray("history");
						handler.sendEmptyMessage(HISTORY_SUCCESS);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HISTORY_FAILED);
					}
				} else {
					handler.sendEmptyMessage(HISTORY_FAILED);
				}
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	class ExchangeRecordHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HISTORY_SUCCESS:
				dialog.dismiss();
				// Null and empty history are treated alike and both show the no-records toast.
				boolean validJSON = historyJson != null;
				boolean valid = validJSON && historyJson.length() > 0;
				if (valid) {
					adapter = new ExchangeRecordAdapter(ExchangeRecord.this,
							historyJson);
					listView.setAdapter(adapter);
				} else {
					Toast.makeText(ExchangeRecord.this, "未查询到账单信息，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Raised for a failed request and for unparsable or incomplete JSON.
			case HISTORY_FAILED:
				dialog.dismiss();
				Toast.makeText(ExchangeRecord.this, "查询账单失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
