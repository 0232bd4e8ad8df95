package com.pc.android.core.api;

/**
 * Stand-in for the Pingcoo SDK's entry point (the SDK cannot be had). The app never initialises
 * the SDK, so it has no user id: getUserId() answers "" and play logs carry user "0".
 */
public class Pingcoo {
	private static final Pingcoo instance = new Pingcoo();

	public static Pingcoo getInstance() {
		return instance;
	}

	public String getUserId() {
		return "";
	}
}
