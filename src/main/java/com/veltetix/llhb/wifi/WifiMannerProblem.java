/*
 * IState implementation with no fields or methods; both constructors accept a service and discard
 * it.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class WifiMannerProblem implements IState {

	public WifiMannerProblem(WIFIServiceEDUForAnH service) {
	}

	public WifiMannerProblem(WIFIServiceEDUForHuN service) {
	}
}
