/*
 * Holds one item of a card's basic information as an int type, a description string and a value
 * string; the one-letter fields are reached only through the longer-named getters, setters and
 * constructor arguments.
 */
package com.telvano.contactcard.bean;

/**
 * 
 * @Description 从服务器拿名片的基本信息数据封装类
 * 
 */
public class MyItemCardGson2 {
	/**
	 * Filled from the constructor's type argument or setType and returned by getType.
	 */
	private int t;
	private String d;
	private String v;

	public MyItemCardGson2() {
		super();
	}

	public MyItemCardGson2(int type, String typedescription, String value) {
		super();
		this.t = type;
		this.d = typedescription;
		this.v = value;
	}

	@Override
	public String toString() {
		return "MyItemCardGson [type=" + t + ", typedescription="
				+ d + ", value=" + v + "]";
	}

	public int getType() {
		return t;
	}

	public void setType(int type) {
		this.t = type;
	}

	public String getTypedescription() {
		return d;
	}

	public void setTypedescription(String typedescription) {
		this.d = typedescription;
	}

	public String getValue() {
		return v;
	}

	public void setValue(String value) {
		this.v = value;
	}
}
