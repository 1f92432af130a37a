package com.telvano.contactcard.bean;

import org.json.JSONObject;

/**
 * 远程接收名片 实体类: one row of the RemoteReceiveCard table, a card sent to this user from afar,
 * with the sender's nickname and picture and the card itself as JSON.
 */
public class RemoteReceiveCardBean {
    private int id;
    private int direct;
    private String nickname;
    private String headurl;
    private String fromuser;
    private String touser;
    private JSONObject card;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getFromuser() {
        return fromuser;
    }

    public void setFromuser(String fromuser) {
        this.fromuser = fromuser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public JSONObject getCard() {
        return card;
    }

    public void setCard(JSONObject card) {
        this.card = card;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
