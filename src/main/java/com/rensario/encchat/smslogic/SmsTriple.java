/*
 * Mutable holder for three strings in fixed positions; each starts null, and the constructor sets
 * all three without checks, so any slot may hold null.
 */
package com.rensario.encchat.smslogic;

public class SmsTriple {

	private String first = null;
	private String second = null;
	private String third = null;
	
	public SmsTriple(String first, String second, String third) {
		super();
		setFirst(first);
		setSecond(second);
		setThird(third);
	}
	
	public String getFirst() {
		return first;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	public String getSecond() {
		return second;
	}
	public void setSecond(String second) {
		this.second = second;
	}
	public String getThird() {
		return third;
	}
	public void setThird(String third) {
		this.third = third;
	}
	
}
