package com.telvano.contactcard.bean.backup;

/**
 * One card of a backup: its uuid, version, type and data (Base64 of the card JSON).
 */
public class Backupcontentobj {
	private String uuid;
	private int version;
	private int type;
	private String data;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
