/*
 * Marker state with no fields or methods; either service type may be passed in and is discarded.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class CMCCState implements IState {

	public CMCCState(WIFIServiceEDUForAnH service) {
	}

	public CMCCState(WIFIServiceEDUForHuN service) {
	}
}
