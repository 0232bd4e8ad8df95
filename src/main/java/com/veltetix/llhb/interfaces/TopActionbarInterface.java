/*
 * Declares four no-argument callbacks for the top action bar's actions.
 */
package com.veltetix.llhb.interfaces;

public interface TopActionbarInterface {
	public void goHot();

	public void goSearch();

	public void goEditInput();
	
	public void goCode();
}
