/*
 * Plain holder for an entry's id, icon reference and name.
 */
package com.game.jinjuzigame.bean;

public class SoftHomeBean {
	public int _id;
	public String icon;
	public String sofeinfor_name;
}
