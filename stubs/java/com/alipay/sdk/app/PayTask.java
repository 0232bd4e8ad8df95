package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing; the SDK cannot be had). It takes no payment:
 * whatever the order says, pay() answers "not paid", as resultStatus 6001 with a memo, in the
 * form resultStatus={…};result={…};memo={…}.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};result={};memo={支付宝不可用，未付款}";
	}
}
