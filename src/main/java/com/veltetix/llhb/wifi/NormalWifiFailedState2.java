/*
 * Empty IState marker constructed from either service type; it has no fields, so instances carry
 * only their class.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class NormalWifiFailedState2 implements IState {

	public NormalWifiFailedState2(WIFIServiceEDUForAnH service) {
	}

	public NormalWifiFailedState2(WIFIServiceEDUForHuN service) {
	}
}
