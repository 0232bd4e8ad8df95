/*
 * Holds app-wide mutable flags and message codes; SideslippingFactory's handler acts on codes 3
 * and 4, and its touch handling reads isSideslipping.
 */
package com.game.jinjuzigame.main;

public class ConstantAll
{
	//是否有下载过
	public static boolean isFirstDownLoaded = false;

	public final static int ShowProgress = 1;
	public final static int NotifyGetScoreAgain = 2;
	public final static int NotifyShowSideslipping = 3;
	public final static int NotifyHitSideslipping = 4;
	public final static int NotifyDimissDialog = 6;
	public final static int NotifyShowActivityMainContext = 10;
	public final static int NotifyDisPlayDowloading = 105;
	public static boolean isSideslipping = false;
	
}
