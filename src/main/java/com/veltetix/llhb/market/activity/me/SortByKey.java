/*
 * Orders KeyValueCollection entries by key, returning -1, 0 or 1 from the sign of the keys'
 * compareTo; any other argument type throws ClassCastException.
 */
package com.veltetix.llhb.market.activity.me;

import java.util.Comparator;

public class SortByKey implements Comparator<Object> {

	public int compare(Object ob1, Object ob2) {
		KeyValueCollection mkeyvalue1 = (KeyValueCollection) ob1;
		KeyValueCollection mkeyvalue2 = (KeyValueCollection) ob2;
		return mkeyvalue1.getKey().compareTo(mkeyvalue2.getKey()) < 0 ? -1
				: mkeyvalue1.getKey().compareTo(mkeyvalue2.getKey()) > 0 ? 1 : 0;
	}

}
