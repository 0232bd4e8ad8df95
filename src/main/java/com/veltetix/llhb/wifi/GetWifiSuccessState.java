/*
 * IState marker with two constructors for the two service types, neither of which stores anything.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class GetWifiSuccessState implements IState {

	public GetWifiSuccessState(WIFIServiceEDUForAnH service) {
	}

	public GetWifiSuccessState(WIFIServiceEDUForHuN service) {
	}
}
