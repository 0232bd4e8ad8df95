/*
 * IState implementation holding nothing; both constructors receive a service of one kind or the
 * other and ignore it.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class StopHeartBeatSyncState implements IState {

	public StopHeartBeatSyncState(WIFIServiceEDUForAnH service) {
	}

	public StopHeartBeatSyncState(WIFIServiceEDUForHuN service) {
	}
}
