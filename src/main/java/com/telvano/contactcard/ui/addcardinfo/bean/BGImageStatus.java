/*
 * Holds one entry of an image grid: a display name, the image value that the fragments read back
 * when an entry is picked, a boolean status, a template id and a card style id. Both fragments
 * create every entry with status false and style id "1".
 */
package com.telvano.contactcard.ui.addcardinfo.bean;

public class BGImageStatus {
	private String imgname;
	private String image;
	private boolean status;
	private String tempid;
	private String cardstyleid;

	public BGImageStatus(String imgname, String image, boolean status,
			String tempid, String cardstyleid) {
		super();
		this.imgname = imgname;
		this.image = image;
		this.status = status;
		this.tempid = tempid;
		this.cardstyleid = cardstyleid;
	}

	public String getImgname() {
		return imgname;
	}

	public void setImgname(String imgname) {
		this.imgname = imgname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getTempid() {
		return tempid;
	}

	public void setTempid(String tempid) {
		this.tempid = tempid;
	}

	public String getCardstyleid() {
		return cardstyleid;
	}

	public void setCardstyleid(String cardstyleid) {
		this.cardstyleid = cardstyleid;
	}

	@Override
	public String toString() {
		// The string leaves out cardstyleid, so two entries that differ only in style print the
		// same.
		return "BGImageStatus [imgname=" + imgname + ", image=" + image
				+ ", status=" + status + ", tempid=" + tempid + "]";
	}

}
