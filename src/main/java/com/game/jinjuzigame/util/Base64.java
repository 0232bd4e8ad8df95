/*
 * Encodes a string's bytes in the given charset as Base64 on one line, since NO_WRAP leaves out
 * line breaks.
 */
package com.game.jinjuzigame.util;

import java.io.UnsupportedEncodingException;

public class Base64 {

	/** 按 charset 取字节后做 Base64 编码 */
	public static String encode(String s, String charset) {
		try {
			return android.util.Base64.encodeToString(s.getBytes(charset), android.util.Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// An unknown charset name surfaces as an IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}
}
