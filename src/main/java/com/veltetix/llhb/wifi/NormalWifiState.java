/*
 * Marker IState type with no data; its constructors ignore the service they are given, leaving
 * only the type.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class NormalWifiState implements IState {

	public NormalWifiState(WIFIServiceEDUForAnH service) {
	}

	public NormalWifiState(WIFIServiceEDUForHuN service) {
	}
}
