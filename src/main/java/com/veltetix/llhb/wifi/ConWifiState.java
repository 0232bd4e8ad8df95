/*
 * Marker state class: no fields, no methods, and both constructors discard the service argument.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class ConWifiState implements IState {

	public ConWifiState(WIFIServiceEDUForAnH service) {
	}

	public ConWifiState(WIFIServiceEDUForHuN service) {
	}
}
