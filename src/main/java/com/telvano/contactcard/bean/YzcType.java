/*
 * Builds a Smack ExtensionElement that carries a type code for the chat protocol. toXML nests the
 * yzctype value in an inner element inside an outer custom element. getElementName reports the
 * outer element's name. Constants give the request, response and update codes.
 */
package com.telvano.contactcard.bean;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * 
 * @Description 接口中通讯协议类型
 * 
 */
public class YzcType implements ExtensionElement {

	public static final String YZCTYPE_REQUEST = "100";// 名片请求
	public static final String YZCTYPE_RESPONSE = "101";// 名片响应
	public static final String YZCTYPE_UPDATE = "102";

	private String ELEMENT = "custom";
	private String elementName = "yzctype";
	private String yzctype = "";

	public YzcType(String yzctype) {
		super();
		this.yzctype = yzctype;
	}

	public String getYzctype() {
		return yzctype;
	}

	public void setYzctype(String yzctype) {
		this.yzctype = yzctype;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public CharSequence toXML() {
		// With yzctype set to YZCTYPE_REQUEST the result is
		// <custom><yzctype>100</yzctype></custom>; the value is appended as given.
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(ELEMENT).append(">");
		buf.append("<").append(elementName).append(">");
		buf.append(yzctype);
		buf.append("</").append(elementName).append(">");
		buf.append("</").append(ELEMENT).append(">");
		return buf;
	}

	@Override
	public String getNamespace() {
		// Returns an empty string, and toXML writes no xmlns attribute either.
		return "";
	}

}
