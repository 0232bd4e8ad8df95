/*
 * IState marker with two constructors, one per service type, each storing nothing from its
 * argument.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class MobileSuccessState implements IState {

	public MobileSuccessState(WIFIServiceEDUForAnH service) {
	}

	public MobileSuccessState(WIFIServiceEDUForHuN service) {
	}
}
