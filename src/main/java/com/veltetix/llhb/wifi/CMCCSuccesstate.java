/*
 * Fieldless IState implementation; both constructors take a service and ignore it, so only the
 * type matters.
 */
package com.veltetix.llhb.wifi;

import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;

public class CMCCSuccesstate implements IState {

	public CMCCSuccesstate(WIFIServiceEDUForAnH service) {
	}

	public CMCCSuccesstate(WIFIServiceEDUForHuN service) {
	}
}
