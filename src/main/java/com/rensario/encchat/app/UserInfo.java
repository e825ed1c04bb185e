/*
 * Plain data holder for a name, a count, a flag and a description. flag starts false and
 * description starts as "0". The no-argument constructor leaves name null and count 0. The
 * four-argument constructor replaces the description and can set it to null.
 */
package com.rensario.encchat.app;

public class UserInfo {

	private String name;
	private int count;
	public boolean flag = false;
	private String description = "0";

	public UserInfo() {
	}

	public UserInfo(String name, int count) {
		this.name = name;
		this.count = count;
	}

	public UserInfo(String name, int count, boolean flag, String desc) {
		this.name = name;
		this.count = count;
		this.flag = flag;
		this.description = desc;
	}

	public String getName() {
		return name;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isFlag() {
		return flag;
	}

	public int getCount() {
		return count;
	}

}
