/*
 * Treats null, empty, or only characters removed by trim (spaces and control characters) as empty,
 * so "  " counts as empty.
 */
package com.veltetix.llhb.tools;

public class JPushUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
