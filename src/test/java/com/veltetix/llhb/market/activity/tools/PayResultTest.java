/*
 * Checks that PayResult takes the text inside the braces after resultStatus and after result; an
 * empty result gives an empty string.
 */
package com.veltetix.llhb.market.activity.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

	@Test
	public void readsStatusAndResultOfAlipaysAnswer() {
		PayResult paid = new PayResult("resultStatus={9000};result={partner=\"2088\"&out_trade_no=\"42\"&success=\"true\"};memo={}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("partner=\"2088\"&out_trade_no=\"42\"&success=\"true\"", paid.getResult());

		PayResult cancelled = new PayResult("resultStatus={6001};result={};memo={用户中途取消}");
		assertEquals("6001", cancelled.getResultStatus());
		assertEquals("", cancelled.getResult());
	}
}
