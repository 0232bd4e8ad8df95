package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's IWXAPI (billing; the SDK cannot be had). WXAPIFactory's object
 * answers false to both calls: WeChat is not there, so nothing is paid.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(PayReq req);
}
