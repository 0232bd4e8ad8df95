/*
 * Plain holder for one category: id, name, icon and remark.
 */
package com.game.jinjuzigame.bean;

public class TypeBean {
	public int _id;
	public String name;
	public String icon;
	public String remark;
}
