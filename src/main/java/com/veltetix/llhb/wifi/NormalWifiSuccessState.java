/*
 * Marker state implementing IState with no fields or methods; each of its two constructors ignores
 * the service passed in.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class NormalWifiSuccessState implements IState {

	public NormalWifiSuccessState(WIFIServiceEDUForAnH service) {
	}

	public NormalWifiSuccessState(WIFIServiceEDUForHuN service) {
	}
}
