/*
 * Fieldless marker implementing IState; both constructors accept a service type and discard it on
 * construction.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class HeartBeatFaileState implements IState {

	public HeartBeatFaileState(WIFIServiceEDUForAnH service) {
	}

	public HeartBeatFaileState(WIFIServiceEDUForHuN service) {
	}
}
