package com.veltetix.llhb.game.page;

import java.util.ArrayList;

//定义泛型数据，如下:
//ArrayList<T> values; // 数据
//int maxItems; // 数据条数
public class AbstractDataResult<T> {
	public ArrayList<T> values;
	/**
	 * Total item count; stays zero for loads that do not set it.
	 */
	public int maxItems;
}
