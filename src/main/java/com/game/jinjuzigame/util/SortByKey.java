/*
 * Comparator that orders KeyValueCollection objects by their keys and collapses the result of
 * compareTo to -1, 0 or 1.
 */
package com.game.jinjuzigame.util;

import java.util.Comparator;

import com.veltetix.llhb.market.activity.me.KeyValueCollection;

/**
 * 按键排序
 * 
 */
public class SortByKey implements Comparator<Object> {
	
	/**
	 * Any argument that is not a KeyValueCollection throws ClassCastException.
	 */
	public int compare(Object obj, Object other) {

		KeyValueCollection ob1 = (KeyValueCollection) obj;
		KeyValueCollection ob2 = (KeyValueCollection) other;

		return ob1.getKey().compareTo(ob2.getKey()) < 0 ? -1 : 
			ob1.getKey().compareTo(ob2.getKey()) > 0 ? 1 : 0;
	}
}
