/*
 * Empty IState implementation whose constructors take a service and retain nothing, so only its
 * class matters.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class MobileExceptionState implements IState {

	public MobileExceptionState(WIFIServiceEDUForAnH service) {
	}

	public MobileExceptionState(WIFIServiceEDUForHuN service) {
	}
}
