/*
 * Marker IState class; both constructors accept a service and store nothing, so only its type
 * matters.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class GetWifiFaileState implements IState {

	public GetWifiFaileState(WIFIServiceEDUForAnH service) {
	}

	public GetWifiFaileState(WIFIServiceEDUForHuN service) {
	}
}
