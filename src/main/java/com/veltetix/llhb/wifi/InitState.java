/*
 * Marker IState implementation built from either service type, holding no fields and defining no
 * methods.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class InitState implements IState {

	public InitState(WIFIServiceEDUForAnH service) {
	}

	public InitState(WIFIServiceEDUForHuN service) {
	}
}
