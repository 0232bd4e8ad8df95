/*
 * Empty IState marker built from either service type, with nothing retained from the argument.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class ConWifiFaileState implements IState {

	public ConWifiFaileState(WIFIServiceEDUForAnH service) {
	}

	public ConWifiFaileState(WIFIServiceEDUForHuN service) {
	}
}
