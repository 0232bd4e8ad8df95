/*
 * IState marker with no members beyond two constructors that ignore the service argument they
 * receive.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class ConWifiSuccessState2 implements IState {

	public ConWifiSuccessState2(WIFIServiceEDUForAnH service) {
	}

	public ConWifiSuccessState2(WIFIServiceEDUForHuN service) {
	}
}
