/*
 * Empty IState class; each constructor takes a service and ignores it, so instances differ only by
 * type.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class HeartBeatSuccessState implements IState {

	public HeartBeatSuccessState(WIFIServiceEDUForAnH service) {
	}

	public HeartBeatSuccessState(WIFIServiceEDUForHuN service) {
	}
}
