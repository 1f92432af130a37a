package com.telvano.contactcard.bean.background;

/**
 * One card background template of a server reply: template id, name, image file path and the
 * card style id.
 */
public class Backgroundinfo {
	private String tempid;
	private String name;
	private String file;
	private String cardstyleid;

	public String getTempid() {
		return tempid;
	}

	public String getName() {
		return name;
	}

	public String getFile() {
		return file;
	}

	public String getCardstyleid() {
		return cardstyleid;
	}
}
