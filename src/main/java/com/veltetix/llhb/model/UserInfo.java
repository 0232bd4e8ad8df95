/*
 * Holds one user's profile in memory with plain getters and setters; BusinessTool builds it from
 * and writes it to a preferences file, where a missing uid means no one is logged in.
 */
package com.veltetix.llhb.model;

/**
 * 当前用户。uid 为 null 表示未登录。
 */
public class UserInfo {
	private String uid;
	private String phoneNumber;
	private String username;
	private String experience;
	private String sex;
	private String school;
	private String gold;
	/**
	 * Primitive, so it reads 0 both when never set and when the preferences hold no age.
	 */
	private int age;
	/**
	 * Has a setter but no getter, and BusinessTool.putUser does not write it, so the value lives
	 * only in this object.
	 */
	private String password;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
