package com.telvano.contactcard.bean;

/**
 * One row of the card-holder list: id, picture, last update time, name, company and phone.
 */
public class CardHolderShow {
    private int id;
    private String imageurl;
    private long lastupdate;
    private String nickname;
    private String company;
    private String phone;

    public void setId(int id) {
        this.id = id;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public void setLastupdate(long lastupdate) {
        this.lastupdate = lastupdate;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
