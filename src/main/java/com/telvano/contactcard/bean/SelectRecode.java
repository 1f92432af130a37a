/*
 * One entry in the template picker: an int id, an image with its name, and template and card style
 * ids kept as strings. The no-arg constructor leaves id at 0 and every string null, so callers
 * using it must set fields before reading them. The five-argument constructor fills all of them at
 * once.
 */
package com.telvano.contactcard.bean;

/**
 * 
 * @Description 选择模板里面的条目
 * 
 */
public class SelectRecode {
	private int id;
	private String image;
	private String imagename;
	/**
	 * tempid and cardstyleid are strings, not ints like id, so they are compared with equals, not
	 * ==.
	 */
	private String tempid;
	private String cardstyleid;

	public SelectRecode(int id, String image, String imagename, String tempid,
			String cardstyleid) {
		super();
		this.id = id;
		this.image = image;
		this.imagename = imagename;
		this.tempid = tempid;
		this.cardstyleid = cardstyleid;
	}

	public SelectRecode() {
		super();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImagename() {
		return imagename;
	}

	public void setImagename(String imagename) {
		this.imagename = imagename;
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
		return "SelectRecode [id=" + id + ", image=" + image + ", imagename="
				+ imagename + ", tempid=" + tempid + ", cardstyleid="
				+ cardstyleid + "]";
	}

}
