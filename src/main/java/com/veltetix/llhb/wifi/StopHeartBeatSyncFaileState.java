/*
 * Marker IState with no state or methods; its two constructors take either service type and store
 * nothing.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class StopHeartBeatSyncFaileState implements IState {

	public StopHeartBeatSyncFaileState(WIFIServiceEDUForAnH service) {
	}

	public StopHeartBeatSyncFaileState(WIFIServiceEDUForHuN service) {
	}
}
