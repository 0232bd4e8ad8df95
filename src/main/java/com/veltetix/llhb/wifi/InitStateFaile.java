/*
 * Empty state type; its two constructors receive a service and keep nothing from it afterwards.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class InitStateFaile implements IState {

	public InitStateFaile(WIFIServiceEDUForAnH service) {
	}

	public InitStateFaile(WIFIServiceEDUForHuN service) {
	}
}
