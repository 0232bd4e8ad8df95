/*
 * Marker state built from either service type; it stores nothing and has no methods of its own.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class MobileDataState implements IState {

	public MobileDataState(WIFIServiceEDUForAnH service) {
	}

	public MobileDataState(WIFIServiceEDUForHuN service) {
	}
}
