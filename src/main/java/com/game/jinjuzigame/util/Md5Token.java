/*
 * Hashes a string's UTF-8 bytes with MD5, through one instance that is created eagerly and shared.
 */
package com.game.jinjuzigame.util;

import java.security.MessageDigest;

public class Md5Token {
	private static final Md5Token instance = new Md5Token();

	public static Md5Token getInstance() {
		return instance;
	}

	/** 32 位小写十六进制的 MD5 */
	public String getLongToken(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuffer buf = new StringBuffer();
			for (byte b : digest) {
				// OR-ing 0x100 forces three hex digits, so dropping the first keeps the leading
				// zero. For example, byte 0x0a gives 10a and then 0a.
				buf.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return buf.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
