/*
 * Describes one card record: a database id, owner, uuid, timestamp, version, image and background
 * URLs, remark, a second URL, an int status, a style string, four spare strings and a list of
 * MyCardItem entries. The two constructors set 9 or 14 of these fields. initData overwrites all
 * sixteen, including id and the item list, which neither constructor touches. The class is
 * Serializable with a fixed serialVersionUID, so stored or passed instances rely on the field
 * layout staying compatible.
 */
package com.telvano.contactcard.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的名片 实体类
 *
 */
public class MyCard implements Serializable {

    /**
     * Java serialization compares this value when reading. Keeping it at 1 lets streams still be
     * read after compatible field edits, while changing it makes previously written instances fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private int id;// 数据库主键id
    private String owner; // 所属用户，自己添加为用户id，其他用户添加为对方的jid
    private String uuid; // 唯一标示，与服务器关联
    private long lastupdate; //信息最后更新时间
    private int version; // 版本号
    private String headimgurl; // 图片地址
    private String backgroundurl; // 名片背景图地址
    private String remark; // 备注
    private String yzxurl; //追一下地址
    /**
     * Stored as given; nothing in this class limits it to the values listed in its comment.
     */
    private int status; // 状态，0：正常，1：回收站，2：本机
    private String cardstyleid; // 名片风格,,目前自己添加的均为nul 别人添加为其UserName
    private String reserve1; // 备用字段1
    private String reserve2; // 备用字段2
    private String reserve3; // 备用字段3
    private String reserve4; // 备用字段4
    /**
     * Held by reference and not set by either constructor, so it stays null until setCarditem or
     * initData assigns it.
     */
    private List<MyCardItem> carditem;//名片Item对象集合

    public List<MyCardItem> getCarditem() {
        return carditem;
    }

    public void setCarditem(List<MyCardItem> carditem) {
        this.carditem = carditem;
    }

    /**
     * The parameter order puts yzxurl before remark while the fields are declared the other way.
     * Positional callers must follow the parameter list; since both are Strings, a swap compiles
     * silently.
     */
    public MyCard(String owner, String uuid, long lastupdate, int version, String headimgurl, String backgroundurl, String yzxurl, String remark, int status) {
        super();
        this.owner = owner;
        this.uuid = uuid;
        this.lastupdate = lastupdate;
        this.version = version;
        this.headimgurl = headimgurl;
        this.backgroundurl = backgroundurl;
        this.remark = remark;
        this.yzxurl = yzxurl;
        this.status = status;
    }


    /**
     * Replaces every field in one call, id and carditem included, so an existing instance can be
     * refilled without creating a new one. Any null or 0 passed overwrites the previous value.
     */
    public void initData(int id, String owner, String uuid, long lastupdate, int version, String headimgurl, String backgroundurl, String yzxurl, String remark, int status, String cardstyleid, String reserve1, String reserve2, String reserve3, String reserve4, List<MyCardItem> carditem) {
        this.id = id;
        this.owner = owner;
        this.uuid = uuid;
        this.lastupdate = lastupdate;
        this.version = version;
        this.headimgurl = headimgurl;
        this.backgroundurl = backgroundurl;
        this.remark = remark;
        this.yzxurl = yzxurl;
        this.status = status;
        this.cardstyleid = cardstyleid;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
        this.reserve4 = reserve4;
        this.carditem = carditem;
    }

    @Override
    public String toString() {
        // carditem prints through the list's toString, which calls toString on each MyCardItem in
        // turn.
        return "MyCard [id=" + id + ", owner=" + owner + ", uuid=" + uuid
                + ", lastupdate=" + lastupdate + ", version=" + version
                + ", headimgurl=" + headimgurl + ", backgroundurl="
                + backgroundurl + ", remark=" + remark + ", yzxurl=" + yzxurl + ", status=" + status
                + ", cardstyleid=" + cardstyleid + ", reserve1=" + reserve1
                + ", reserve2=" + reserve2 + ", reserve3=" + reserve3
                + ", reserve4=" + reserve4 + ", carditem=" + carditem + "]";
    }


    /**
     * Like the nine-argument form, but also sets the style string and the four spare strings; id
     * stays 0 and carditem null.
     */
    public MyCard(String owner, String uuid, long lastupdate, int version,
                  String headimgurl, String backgroundurl, String yzxurl, String remark, int status, String cardstyleid,
                  String reserve1, String reserve2, String reserve3, String reserve4) {
        super();
        this.owner = owner;
        this.uuid = uuid;
        this.lastupdate = lastupdate;
        this.version = version;
        this.headimgurl = headimgurl;
        this.backgroundurl = backgroundurl;
        this.remark = remark;
        this.yzxurl = yzxurl;
        this.status = status;
        this.cardstyleid = cardstyleid;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
        this.reserve4 = reserve4;
    }

    public String getYzxurl() {
        return yzxurl;
    }

    public void setYzxurl(String yzxurl) {
        this.yzxurl = yzxurl;
    }

    /**
     * Leaves id, lastupdate, version and status at 0 and every string and the item list null.
     */
    public MyCard() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getlastupdate() {
        return lastupdate;
    }

    public void setLastupdate(long lastupdate) {
        this.lastupdate = lastupdate;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getBackgroundurl() {
        return backgroundurl;
    }

    public void setBackgroundurl(String backgroundurl) {
        this.backgroundurl = backgroundurl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCardstyleid() {
        return cardstyleid;
    }

    public void setCardstyleid(String cardstyleid) {
        this.cardstyleid = cardstyleid;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    public String getReserve4() {
        return reserve4;
    }

    public void setReserve4(String reserve4) {
        this.reserve4 = reserve4;
    }
}
