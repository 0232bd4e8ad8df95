/*
 * Fieldless IState class; both constructors accept a service argument and discard it, leaving only
 * the type.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class IsHadConnState implements IState {

	public IsHadConnState(WIFIServiceEDUForAnH service) {
	}

	public IsHadConnState(WIFIServiceEDUForHuN service) {
	}
}
