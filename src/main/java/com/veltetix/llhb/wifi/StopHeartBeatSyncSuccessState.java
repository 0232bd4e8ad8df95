/*
 * Empty marker state implementing IState, constructible from either WIFIServiceEDUForAnH or
 * WIFIServiceEDUForHuN without keeping the argument.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class StopHeartBeatSyncSuccessState implements IState {

	public StopHeartBeatSyncSuccessState(WIFIServiceEDUForAnH service) {
	}

	public StopHeartBeatSyncSuccessState(WIFIServiceEDUForHuN service) {
	}
}
