/*
 * Empty state type built from either service; it keeps no data and defines no behaviour.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class GetWifiState implements IState {

	public GetWifiState(WIFIServiceEDUForAnH service) {
	}

	public GetWifiState(WIFIServiceEDUForHuN service) {
	}
}
