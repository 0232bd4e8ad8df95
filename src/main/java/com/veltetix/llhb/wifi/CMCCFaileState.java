/*
 * Empty IState class whose two constructors accept either service type and store nothing from it.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class CMCCFaileState implements IState {

	public CMCCFaileState(WIFIServiceEDUForAnH service) {
	}

	public CMCCFaileState(WIFIServiceEDUForHuN service) {
	}
}
