/*
 * Fieldless state class implementing IState; both constructors accept a service and discard it, so
 * only its type matters.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class NormalWifiFailedState implements IState {

	public NormalWifiFailedState(WIFIServiceEDUForAnH service) {
	}

	public NormalWifiFailedState(WIFIServiceEDUForHuN service) {
	}
}
