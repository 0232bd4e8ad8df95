/*
 * Receives a result together with an integer flag describing its outcome.
 */
package com.game.jinjuzigame.page;

public interface AbstractDataResponseHandler<T> {
    void resultAvailable(int resultFlag, T result);
}
