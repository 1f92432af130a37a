package com.telvano.contactcard.bean;

/**
 * Pairs a receiver's jid and nickname with a card id, stored as an int like MyCard's id.
 */
public class MyCardReceiver {
    private String jid;
    private String nickname;
    private int myCardId;

    public MyCardReceiver(String jid, String nickname, int myCardId) {
        super();
        this.jid = jid;
        this.nickname = nickname;
        this.myCardId = myCardId;
    }

    /**
     * The empty constructor leaves myCardId 0 and both strings null.
     */
    public MyCardReceiver() {
        super();
    }

    /**
     * @return the jid
     */
    public String getJid() {
        return jid;
    }

    /**
     * @param jid the jid to set
     */
    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * @return the nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * @param nickname the nickname to set
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * @return the myCardId
     */
    public int getMyCardId() {
        return myCardId;
    }

    /**
     * @param myCardId the myCardId to set
     */
    public void setMyCardId(int myCardId) {
        this.myCardId = myCardId;
    }

    @Override
    public String toString() {
        return "MyCardReceiver [jid=" + jid + ", nickname=" + nickname + ", myCardId=" + myCardId + "]";
    }


}
