/*
 * Declares one no-argument clear callback for implementers that remove history.
 */
package com.veltetix.llhb.interfaces;

public interface deleteHistory {
	void clear();
}
