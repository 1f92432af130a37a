package com.telvano.contactcard.bean.backup;

/**
 * A card uuid with its version, used while comparing local and remote cards.
 */
public class UuidAndVersion {
	private String uuid;
	private int version;

	public UuidAndVersion() {
	}

	public UuidAndVersion(String uuid, int version) {
		this.uuid = uuid;
		this.version = version;
	}

	/**
	 * Sets both values at once; initData(null, 0) resets the instance for reuse.
	 */
	public void initData(String uuid, int version) {
		this.uuid = uuid;
		this.version = version;
	}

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
}
