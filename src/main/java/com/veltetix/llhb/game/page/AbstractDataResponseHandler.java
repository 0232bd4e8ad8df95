/*
 * Receives one result from background work, tagged with an integer request id.
 */
package com.veltetix.llhb.game.page;

public interface AbstractDataResponseHandler<T> {

	public abstract void resultAvailable(int requestId, T result);
}
