/*
 * IState implementation with no members beyond two constructors, each ignoring the service it is
 * given.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class TrafficMannerProblem implements IState {

	public TrafficMannerProblem(WIFIServiceEDUForAnH service) {
	}

	public TrafficMannerProblem(WIFIServiceEDUForHuN service) {
	}
}
