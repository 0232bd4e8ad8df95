/*
 * Plain holder for one comment: its text, the poster's nickname, score and time.
 */
package com.game.jinjuzigame.bean;

public class CommentBean {
	public String info;
	public String niceName;
	
	public int score;
	
	public String time;
}
