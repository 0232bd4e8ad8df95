/*
 * Marker IState with no behaviour; either service type may be passed to a constructor, which keeps
 * nothing.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class WifiMannerDefaultShow implements IState {

	public WifiMannerDefaultShow(WIFIServiceEDUForAnH service) {
	}

	public WifiMannerDefaultShow(WIFIServiceEDUForHuN service) {
	}
}
