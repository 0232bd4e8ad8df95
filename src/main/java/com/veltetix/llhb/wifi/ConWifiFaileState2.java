/*
 * Another marker IState; its constructors take either service type and keep no reference to it.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class ConWifiFaileState2 implements IState {

	public ConWifiFaileState2(WIFIServiceEDUForAnH service) {
	}

	public ConWifiFaileState2(WIFIServiceEDUForHuN service) {
	}
}
