/*
 * Empty IState implementation whose constructors take either WIFIServiceEDUForAnH or
 * WIFIServiceEDUForHuN and keep nothing from it.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class NormalWifiSuccessState2 implements IState {

	public NormalWifiSuccessState2(WIFIServiceEDUForAnH service) {
	}

	public NormalWifiSuccessState2(WIFIServiceEDUForHuN service) {
	}
}
