/*
 * Empty IState marker; neither constructor keeps the service passed in, so only the type matters.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class ConWifiSuccessState implements IState {

	public ConWifiSuccessState(WIFIServiceEDUForAnH service) {
	}

	public ConWifiSuccessState(WIFIServiceEDUForHuN service) {
	}
}
