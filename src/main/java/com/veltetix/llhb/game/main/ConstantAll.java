/*
 * Process-wide flags and integer message codes; NotifyGetScoreAgain is matched as a result code in
 * SoftWareInfo.onActivityResult.
 */
package com.veltetix.llhb.game.main;

public class ConstantAll {
	
	
	/**
	 * These are static and mutable, so any class may change them, and they reset only when the
	 * process restarts.
	 */
	public static boolean isSideslipping = false;
	public static boolean isFirstDownLoaded = false;
	
	public static final int ShowProgress= 1; //显示ProgressBar
	public static final int NotifyGetScoreAgain = 2;
	public static final int NotifyShowSideslipping = 3;
	public static final int NotifyHitSideslipping = 4;
	public static final int NotifyDimissDialog = 6;
	
	public static final int NotifyShowActivityMainContext = 10;
	
	public static final int NotifyDisPlayDowloading = 105;
	

	
}
