/*
 * Holds one batch of loaded values plus a total item count.
 */
package com.game.jinjuzigame.page;

import java.util.ArrayList;

public class AbstractDataResult<T> {
    public int maxItems;
    public ArrayList<T> values;
}
