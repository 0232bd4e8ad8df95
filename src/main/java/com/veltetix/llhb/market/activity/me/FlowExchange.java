/*
 * Runs a screen where the user spends their in-app balance on a mobile data package for a phone
 * number. Setup fills in the account's own number, highlights its carrier and shows a progress
 * dialog. getUserInfo then fetches the balance on a worker thread, and once that succeeds
 * flowListRequest fetches the package list. Both requests, like the order from createOrderRequest,
 * run on worker threads. Each writes its parsed JSON into a shared field and posts a message code
 * to the handler, which reads those fields on the main thread. The grid, the text watcher and the
 * handler all write the same amount, tcid, name and selected fields that the pay button later
 * sends.
 */
package com.veltetix.llhb.market.activity.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.BaseFragActivity;
import com.veltetix.llhb.market.activity.adapter.FlowBuyGridViewAdapter;
import com.veltetix.llhb.market.activity.base.BaseProgressDialog;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.Contants;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.tools.JBLTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 手机流量包兑换
 */
public class FlowExchange extends BaseFragActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private ImageView back;
    /**
     * 手机号码输入框
     */
    private EditText phoneNo;
    /**
     * 中国移动
     */
    private LinearLayout chinaMobile;
    /**
     * 中国联通
     */
    private LinearLayout chinaUnicom;
    /**
     * 中国电信
     */
    private LinearLayout chinaTelecom;
    /**
     * 流量包展示面板
     */
    private GridView gridview;
    /**
     * 流量包兑换按钮
     */
    private Button goToExchange;
    /**
     * 牛币金额
     */
    private TextView gold;
    /**
     * 套餐查询json
     */
    private JSONObject flowListJson;
    /**
     * 运营商ID
     */
    private String opId;
    /**
     * 充值套餐金额
     */
    private String amount;
    /**
     * 充值套餐ID
     */
    private String tcid;
    /**
     * 用户牛币
     */
    private Double money;
    /**
     * 充值手机号
     */
    private String phoneNoString;
    /**
     * 用户信息Json
     */
    private JSONObject userinfoJson;
    /**
     * 充值订单Json
     */
    private JSONObject orderJson;
    /**
     * 流量包展示面板适配器
     */
    private FlowBuyGridViewAdapter adapter;
    /**
     * 进度条
     */
    private BaseProgressDialog dialog;
    /**
     * 流量包名称
     */
    private String name;
    /**
     * 用户选择流量包名称
     */
    private String selected;
    /**
     * Created while the activity object is built, so it is bound to the main looper and
     * handleMessage runs on the UI thread even though every message is posted from a worker
     * thread.
     */
    private Handler handler = new FlowExchangeHandler();

    /**
     * 流量包列表获取成功标识
     */
    private final static int FLOW_LIST_SUCCESS = 1;
    /**
     * 流量包列表获取失败标识
     */
    private final static int FLOW_LIST_FAILED = -1;
    /**
     * 用户信息获取成功标识
     */
    private final static int USERINFO_SUCCESS = 3;
    /**
     * 用户信息获取失败标识
     */
    private final static int USERINFO_FAIL = -3;
    /**
     * 创建订单成功标识
     */
    private final static int CREATEORDER_SUCCESS = 2;
    /**
     * 创建订单失败标识
     */
    private final static int CREATEORDER_FAIL = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.market_activity_me_flowrexchange);
        // initView has to run first, because initData writes into phoneNo and recolours the
        // carrier layouts that initView looks up.
        initView();
        initData();
        // Starts the load chain: balance first, then the package list, and only the list result or
        // a balance failure dismisses the dialog opened in initData.
        getUserInfo();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        phoneNo = (EditText) findViewById(R.id.flowexchange_edittext_phoneNo);
        chinaMobile = (LinearLayout) findViewById(R.id.layout_chinaMobile);
        chinaUnicom = (LinearLayout) findViewById(R.id.layout_chinaUnicom);
        chinaTelecom = (LinearLayout) findViewById(R.id.layout_chinaTelecom);
        gridview = (GridView) findViewById(R.id.flowExchange_gridview);
        goToExchange = (Button) findViewById(R.id.flowExchange_pay);
        gold = (TextView) findViewById(R.id.flowexchange_gold);
        // Only the pay button and the back arrow get click handling; the three carrier layouts are
        // just recoloured by validateOperator.
        goToExchange.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void initData() {
        phoneNo.setText(BusinessTool.getUser().getPhoneNumber());
        // Detects the carrier from the prefilled number so opId is already set when the first
        // package list is built.
        validateOperator(JBLTools.validatePhoneNo(phoneNo.getText().toString().trim()));
        phoneNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String phoneNoString = phoneNo.getText().toString().trim();
                // Shorter input leaves opId and the highlighted carrier unchanged, so deleting
                // down to two digits keeps the last detected carrier.
                if (phoneNoString.length() >= 3) {
                    validateOperator(JBLTools.validatePhoneNo(phoneNoString));
                    // FLOW_LIST_SUCCESS rebuilds the loaded list for the new opId and picks its first package
                    if (flowListJson != null) {
                        handler.sendEmptyMessage(FLOW_LIST_SUCCESS);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // This one dialog is reused: shown here, dismissed by the list or balance-failure result,
        // and shown again when an order is submitted.
        dialog = new BaseProgressDialog(this, "数据加载中");
        dialog.show();

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter exists only after FLOW_LIST_SUCCESS, and before that the grid has no
                // items to click.
                adapter.setSelection(position);
                adapter.notifyDataSetChanged();
                // Reads the package by position from the adapter's static data list, so the grid's
                // item order has to match that list's order.
                if (FlowBuyGridViewAdapter.data != null && FlowBuyGridViewAdapter.data.size() > 0) {
                    amount = FlowBuyGridViewAdapter.data.get(position).get("amount");
                    tcid = FlowBuyGridViewAdapter.data.get(position).get("tcid");
                    name = FlowBuyGridViewAdapter.data.get(position).get("name");
                    // selected and name get the same value; the dialog text uses selected and the
                    // order subject uses name.
                    selected = FlowBuyGridViewAdapter.data.get(position).get("name");

                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //兑换提交按钮
            case R.id.flowExchange_pay:
                // amount and money are read below, so nothing goes before they are loaded.
                if (amount == null || money == null) {
                    Toast.makeText(this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
                }
                phoneNoString = phoneNo.getText().toString().trim();
                // Any length other than 11 is rejected here, so a 10-digit entry gets this prompt
                // before checkMobile is ever called.
                if (phoneNoString.equals("") || phoneNoString.equals(null) || phoneNoString.length() != 11) {
                    Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
                } else {
                    // A number that passes the length check but fails checkMobile gets the second,
                    // different prompt.
                    if (JBLTools.checkMobile(phoneNoString)) {
                        // The exchange happens only on confirm, and the balance is checked inside
                        // the confirm handler rather than before the dialog opens.
                        new AlertDialog.Builder(this)
                                .setTitle("流量包兑换")
                                .setMessage("您选择了余额："
                                        + Integer.parseInt(amount)
                                        + "元兑换," + selected + "流量")
                                .setPositiveButton("确认",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Both sides are in yuan: money is gold divided by
                                                // 100. With gold "1550", money is 15.5, so a package
                                                // with amount "20" gives 20 > 15.5 and shows the
                                                // low-balance toast.
                                                if (Double.parseDouble(amount) > money) {
                                                    Toast.makeText(FlowExchange.this, "您的红包余额不足",
                                                            Toast.LENGTH_SHORT).show();
                                                } else {
                                                    createOrderRequest();
                                                    // The qualified name is needed because the
                                                    // callback's own parameter named dialog hides the
                                                    // field. The handler dismisses this progress dialog
                                                    // when the order result arrives, about one second
                                                    // later.
                                                    FlowExchange.this.dialog.show();
                                                }
                                            }
                                        })
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .show();
                    } else {
                        Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.back:
                // After finish the case falls into default, which only breaks.
                finish();
            default:
                break;
        }

    }

    private void flowListRequest() {
        // The list is fetched for the account's own number and uid, not for the typed number. The
        // typed number only affects which carrier's packages the adapter shows, through opId.
        new Thread() {
            public void run() {
                List<KeyValueCollection> parameter = new ArrayList<KeyValueCollection>();
                parameter.add(new KeyValueCollection("mobile", BusinessTool
                        .getUser().getPhoneNumber()));
                parameter.add(new KeyValueCollection("uid", BusinessTool
                        .getUser().getUid()));
                parameter.add(new KeyValueCollection("type", "1"));
                String response = null;
                try {
                    response = HttpTool.sendRequest("https://server.example/pay/", parameter,
                            BusinessTool.getUser().getPhoneNumber(), "taocan");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response != null) {
                    try {
                        // When the response has no "data" object, optJSONObject returns null, the
                        // next line throws, and the catch posts FLOW_LIST_FAILED.
                        flowListJson = new JSONObject(response)
                                .optJSONObject("data");
                        if (flowListJson.optInt("num") > 0) {
                            // A positive "num" counts as success; zero or a missing count posts
                            // the failure code. Both codes are delayed by 1000 ms.
                            handler.sendEmptyMessageDelayed(FLOW_LIST_SUCCESS, 1000);
                        } else {
                            handler.sendEmptyMessageDelayed(FLOW_LIST_FAILED, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessageDelayed(FLOW_LIST_FAILED, 1000);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(FLOW_LIST_FAILED, 1000);
                }

            }

            ;

        }.start();

    }

    @SuppressLint("HandlerLeak")
    class FlowExchangeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FLOW_LIST_SUCCESS:
                    dialog.dismiss();
                    // Each rebuild replaces the adapter, which drops any earlier grid selection.
                    // The handler then reads the adapter class's static data list that was filled
                    // for this opId.
                    adapter = new FlowBuyGridViewAdapter(FlowExchange.this, flowListJson, opId, "1");
                    gridview.setAdapter(adapter);
                    // The first package becomes the default choice, so the pay button works
                    // without a grid click as long as the list is not empty.
                    if (FlowBuyGridViewAdapter.data != null && FlowBuyGridViewAdapter.data.size() > 0) {
                        amount = FlowBuyGridViewAdapter.data.get(0).get("amount");
                        tcid = FlowBuyGridViewAdapter.data.get(0).get("tcid");
                        name = FlowBuyGridViewAdapter.data.get(0).get("name");
                        selected = FlowBuyGridViewAdapter.data.get(0).get("name");
                    }
                    break;
                case FLOW_LIST_FAILED:
                    dialog.dismiss();
                    Toast.makeText(FlowExchange.this, "流量套餐查询失败", Toast.LENGTH_SHORT).show();
                    break;
                case CREATEORDER_SUCCESS:
                    dialog.dismiss();
                    // "userst" false is reported as an insufficient balance. If it is true,
                    // "payrst" decides between success and failure.
                    if (orderJson.optBoolean("userst")) {
                        if (orderJson.optBoolean("payrst")) {
                            Toast.makeText(FlowExchange.this, "恭喜您，兑换成功!", Toast.LENGTH_SHORT)
                                    .show();
                            // Reloads the balance, and USERINFO_SUCCESS then calls flowListRequest
                            // again, so after a successful exchange the grid is rebuilt and the
                            // selection goes back to the first package.
                            getUserInfo();
                        } else {
                            Toast.makeText(FlowExchange.this, "兑换失败!", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        Toast.makeText(FlowExchange.this, "余额不足，兑换失败!", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case CREATEORDER_FAIL:
                    dialog.dismiss();
                    Toast.makeText(FlowExchange.this, "兑换失败!", Toast.LENGTH_SHORT).show();
                    break;
                case USERINFO_SUCCESS:
                    DecimalFormat df = new DecimalFormat("#0.00");
                    // "gold" is taken as hundredths, so "1234" gives money 12.34 and the label
                    // reads ¥12.34 through the "#0.00" pattern.
                    money = Double.parseDouble(userinfoJson
                            .optString("gold")) / 100;
                    // Zero or a negative balance is shown as ¥0 without decimals.
                    if (money <= 0) {
                        gold.setText("\u00A50");
                    } else {
                        gold.setText("\u00A5" + df.format(money));
                    }
                    // The package list is requested only after the balance is known, so the
                    // progress dialog stays up across both requests.
                    flowListRequest();
                    break;
                case USERINFO_FAIL:
                    // On failure the chain stops here, so no package list is fetched and amount
                    // stays null until the screen is opened again.
                    dialog.dismiss();
                    Toast.makeText(FlowExchange.this, "牛币查询失败",
                            Toast.LENGTH_SHORT).show();
                    break;

            }

        }

    }

    ;

    /**
     * setBackground needs API 16, and the annotation only silences lint's check for that. Each
     * branch sets opId and gives exactly one matching carrier layout the shap_operator background,
     * with the other two getting shap_person_gold.
     */
    @SuppressLint("NewApi")
    private void validateOperator(String operator) {
        if (Contants.ChinaMobile.equals(operator)) {
            opId = "1";
            chinaMobile.setBackground(getResources().getDrawable(
                    R.drawable.shap_operator));
            chinaUnicom.setBackground(getResources().getDrawable(
                    R.drawable.shap_person_gold));
            chinaTelecom.setBackground(getResources().getDrawable(
                    R.drawable.shap_person_gold));
        } else if (Contants.ChinaUnicom.equals(operator)) {
            opId = "2";
            chinaMobile.setBackground(getResources().getDrawable(
                    R.drawable.shap_person_gold));
            chinaUnicom.setBackground(getResources().getDrawable(
                    R.drawable.shap_operator));
            chinaTelecom.setBackground(getResources().getDrawable(
                    R.drawable.shap_person_gold));
        } else if (Contants.ChinaTelecom.equals(operator)) {
            opId = "3";
            chinaMobile.setBackground(getResources().getDrawable(
                    R.drawable.shap_person_gold));
            chinaUnicom.setBackground(getResources().getDrawable(
                    R.drawable.shap_person_gold));
            chinaTelecom.setBackground(getResources().getDrawable(
                    R.drawable.shap_operator));
        } else {
            // When no carrier matches, opId is "0" and none of the three layouts is highlighted.
            opId = "0";
            chinaMobile.setBackground(getResources().getDrawable(
                    R.drawable.shap_person_gold));
            chinaUnicom.setBackground(getResources().getDrawable(
                    R.drawable.shap_person_gold));
            chinaTelecom.setBackground(getResources().getDrawable(
                    R.drawable.shap_person_gold));
        }

    }

    // 创建订单
    private void createOrderRequest() {
        // The worker thread reads amount, tcid, name and phoneNoString when it runs, so they hold
        // whatever the confirm handler saw unless the user changes the selection in the meantime.
        new Thread() {
            public void run() {
                List<KeyValueCollection> parameter = new ArrayList<KeyValueCollection>();
                parameter.add(new KeyValueCollection("uid", BusinessTool
                        .getUser().getUid()));
                parameter.add(new KeyValueCollection("mobile", BusinessTool
                        .getUser().getPhoneNumber()));
                // "phone" is the number being topped up, as typed, while "mobile" is always the
                // logged-in account's number.
                parameter.add(new KeyValueCollection("phone", phoneNoString));
                // Appending "00" turns whole yuan into hundredths by string concatenation, so
                // amount "20" is sent as "2000", the same unit as the "gold" balance.
                parameter.add(new KeyValueCollection("amount", amount + "00"));
                // 银行ID
                parameter.add(new KeyValueCollection("bankid", "9"));
                parameter.add(new KeyValueCollection("type", "1"));
                parameter.add(new KeyValueCollection("tcid", tcid));
                // The subject joins the yuan amount and the package name, for example "20"
                // followed by the fixed text and the name.
                parameter.add(new KeyValueCollection("subject", amount
                        + "牛币兑换" + name));
                parameter.add(new KeyValueCollection("os", "android"));

                String response = null;
                try {
                    response = HttpTool.sendRequest("https://server.example/pay/", parameter,
                            BusinessTool.getUser().getPhoneNumber(), "createorder");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response != null) {
                    try {
                        // Only an "action" of "ok" counts as success. Its "data" object is then
                        // stored in orderJson before the success code is posted, so the handler
                        // reads the new order.
                        if ("ok".equals(new JSONObject(response)
                                .optString("action")))
                        {
                            orderJson = new JSONObject(response)
                                    .optJSONObject("data");
                            handler.sendEmptyMessageDelayed(CREATEORDER_SUCCESS, 1000);
                        } else {
                            handler.sendEmptyMessageDelayed(CREATEORDER_FAIL, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessageDelayed(CREATEORDER_FAIL, 1000);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(CREATEORDER_FAIL, 1000);
                }

            }

            ;
        }.start();
    }

    private void getUserInfo() {
        // Unlike the other two requests, this one uses the HttpTool instance method, sends a
        // seconds timestamp, and posts its result codes with no delay.
        new Thread() {
            public void run() {
                List<KeyValueCollection> parameter = new ArrayList<KeyValueCollection>();
                // The timestamp is in whole seconds, and the same value goes both into the "stime"
                // parameter and to getUserUid.
                Long stime = System.currentTimeMillis() / 1000;
                String mobile = BusinessTool.getUser().getPhoneNumber();
                parameter.add(new KeyValueCollection("stime", stime
                        + ""));
                parameter.add(new KeyValueCollection("chid", "1"));
                parameter.add(new KeyValueCollection("mobile", mobile));
                parameter.add(new KeyValueCollection("type",
                        "get_userinfo"));

                String userCredit = null;
                try {
                    userCredit = HttpTool.getInstance()
                            .getUserUid("http://server.example/api/?v=1.2", parameter, mobile,
                                    stime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (userCredit != null) {
                    try {
                        userinfoJson = new JSONObject(userCredit)
                                .optJSONObject("data");
                        // An empty or missing "gold" counts as failure. A missing "data" object
                        // makes this line throw, and the catch reports that as failure too.
                        if (userinfoJson.optString("gold").length() > 0) {
                            handler.sendEmptyMessage(USERINFO_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(USERINFO_FAIL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(USERINFO_FAIL);
                    }
                } else {
                    handler.sendEmptyMessage(USERINFO_FAIL);
                }
            }

            ;
        }.start();
    }
}
