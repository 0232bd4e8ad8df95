/*
 * IState implementation with no behaviour; both constructors accept one of the two service types
 * and discard it.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class OfflineState implements IState {

	public OfflineState(WIFIServiceEDUForAnH service) {
	}

	public OfflineState(WIFIServiceEDUForHuN service) {
	}
}
