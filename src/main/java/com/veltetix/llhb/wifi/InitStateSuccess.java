/*
 * IState marker with no state of its own; either service type may construct it.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class InitStateSuccess implements IState {

	public InitStateSuccess(WIFIServiceEDUForAnH service) {
	}

	public InitStateSuccess(WIFIServiceEDUForHuN service) {
	}
}
