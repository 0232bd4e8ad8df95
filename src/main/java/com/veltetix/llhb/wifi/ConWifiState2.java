/*
 * Fieldless IState implementation built from either service type; its instances carry only their
 * class.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class ConWifiState2 implements IState {

	public ConWifiState2(WIFIServiceEDUForAnH service) {
	}

	public ConWifiState2(WIFIServiceEDUForHuN service) {
	}
}
