/*
 * Declares one no-argument callback, shareMore, for implementers to handle.
 */
package com.veltetix.llhb.interfaces;

public interface ShareInterface {
	void shareMore();
}
