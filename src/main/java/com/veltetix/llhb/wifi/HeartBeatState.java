/*
 * Marker state with no data; constructors take either service type and retain no reference to it.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class HeartBeatState implements IState {

	public HeartBeatState(WIFIServiceEDUForAnH service) {
	}

	public HeartBeatState(WIFIServiceEDUForHuN service) {
	}
}
