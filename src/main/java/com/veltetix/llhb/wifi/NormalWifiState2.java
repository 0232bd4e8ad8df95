/*
 * IState implementation with no members besides two constructors, each ignoring the service passed
 * in.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class NormalWifiState2 implements IState {

	public NormalWifiState2(WIFIServiceEDUForAnH service) {
	}

	public NormalWifiState2(WIFIServiceEDUForHuN service) {
	}
}
