/*
 * Holds one card record. It has the persisted card row fields, the list of its contact items,
 * display fields for name, phone and company, and lazily computed pinyin forms of the name and
 * company. Instances are built through a constructor or filled in one step by initData with
 * arguments. The no-argument initData resets every field to its default so the instance can be
 * reused. Because the class is Serializable, every CardHolderItem in the list must also be
 * serializable for a whole card to be serialized.
 */
package com.telvano.contactcard.bean;

import com.telvano.contactcard.utils.PinYinUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 名片三表结构新增  名片主表 实体类
 *
 */
public class CardHolder implements Serializable {
    /**
     * Fixed serialization version; changing it makes earlier serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    // 名片ID
    private int id;
	// 名片所有者
	private String owner;
	// 名片UUID
	private String uuid;
	// 名片最新更新时间
	private long lastupdate;
	// 名片版本号
	private int version;
	// 名片头像地址
	private String headimgurl;
	// 名片背景图片地址
    private String backgroundurl;
	// 名片备注 附件
	private String remark;
	// 名片状态
	private int status;
	// 名片下联系方式集合
	private ArrayList<CardHolderItem> carditem;
	// 名片原装UI url地址
	private String yzxurl;
    // 电话
    private String phone;
    // 公司
    private String company;
    // 姓名
    private String name;
    //保存拼音
    private String pinyin_name;
    private String pinyin_company;
    //名片夹风格ID
    private String cardstyleid;
    //保留字段
    private String reserve1;
    private String reserve2;
    private String reserve3;
    private String reserve4;


    /**
     * Collects the value of each item whose type is 3, in list order. For example, items of types
     * 1, 3 and 3 yield the two type-3 values. An empty item list gives an empty result, and
     * carditem must be set first because it is iterated directly.
     */
    public List<String> getPhones(){
        List<String> phones = new ArrayList<String>();
        for(CardHolderItem it:carditem){
            int type = it.getType();
            String value = it.getValue();
            if(type==3){
                phones.add(value);
            }
        }
        return phones;
    }


    /**
     * Computed from name on the first call and then cached. Later setName calls do not refresh it;
     * only the no-argument initData clears the cache.
     */
    public String getPinyin_name() {
        if(pinyin_name==null){
            pinyin_name = PinYinUtils.getPinyin(name);
        }
        return pinyin_name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    /**
     * Uses the same lazy cache as pinyin_name, but this value can also be replaced through
     * setPinyin_company.
     */
    public String getPinyin_company() {
        if(pinyin_company==null){
            pinyin_company =  PinYinUtils.getPinyin(company);
        }
        return pinyin_company;
    }

    public void setPinyin_company(String pinyin_company) {
        this.pinyin_company = pinyin_company;
    }

    /**
     * Leaves id, carditem, name, phone, company, cardstyleid and the reserve fields at their
     * defaults, so carditem must be set before getPhones is called.
     */
    public CardHolder(String owner, String uuid, long lastupdate, int version,
			String headimgurl, String backgroundurl, String yzxurl, String remark,
			int status) {
		this.owner = owner;
		this.uuid = uuid;
		this.lastupdate = lastupdate;
		this.version = version;
		this.headimgurl = headimgurl;
		this.yzxurl = yzxurl;
        this.backgroundurl = backgroundurl;
		this.remark = remark;
		this.status = status;
	}

	/**
	 * Also assigns the style id and the four reserve fields; id and carditem still stay unset.
	 */
	public CardHolder(String owner, String uuid, long lastupdate, int version,
			String headimgurl, String backgroundurl, String yzxurl, String remark,
			int status,String cardstyleid,String reserve1,String reserve2,String reserve3,String reserve4) {
		this.owner = owner;
		this.uuid = uuid;
		this.lastupdate = lastupdate;
		this.version = version;
		this.headimgurl = headimgurl;
		this.yzxurl = yzxurl;
		this.backgroundurl = backgroundurl;
		this.remark = remark;
		this.status = status;
		this.cardstyleid = cardstyleid;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;
	}

	/**
	 * Overwrites every stored column and the item list in one call. Name, phone, company and the
	 * cached pinyin values keep whatever they held before.
	 */
	public void initData(int id, String owner, String uuid, long lastupdate,
			int version, String headimgurl, String backgroundurl,
			String yzxurl, String remark, int status, String cardstyleid,
			String reserve1, String reserve2, String reserve3, String reserve4, ArrayList<CardHolderItem> carditem) {
		this.id = id;
		this.owner = owner;
		this.uuid = uuid;
		this.lastupdate = lastupdate;
		this.version = version;
		this.headimgurl = headimgurl;
		this.yzxurl = yzxurl;
		this.backgroundurl = backgroundurl;
		this.remark = remark;
		this.status = status;
		this.cardstyleid = cardstyleid;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;
		this.carditem = carditem;
	}

	/**
	 * Empty instance, to be filled through the setters or initData.
	 */
	public CardHolder() {
	}

    /**
     * Returns the held list itself, so changes the caller makes to it affect this card.
     */
    public ArrayList<CardHolderItem> getCarditems() {
        return carditem;
    }

    public void setCarditems(ArrayList<CardHolderItem> carditems) {
        this.carditem = carditems;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getYzxurl() {
        return yzxurl;
    }

    public void setYzxurl(String yzxurl) {
        this.yzxurl = yzxurl;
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

    /**
     * The item list appears through each CardHolderItem's own toString.
     */
    @Override
    public String toString() {
        return "CardHolder [id=" + id + ", owner=" + owner + ", uuid=" + uuid
                + ", lastupdate=" + lastupdate + ", version=" + version
                + ", headimgurl=" + headimgurl + ", backgroundurl=" + backgroundurl
                + ", remark=" + remark + ", status=" + status
                + ", carditem=" + carditem + ", yzxurl=" + yzxurl + ", phone="
                + phone + ", name=" + name + ", pinyin_name=" + pinyin_name
                + ", company=" + company + ", pinyin_company=" + pinyin_company
                + ", cardstyleid=" + cardstyleid + ", reserve1=" + reserve1
                + ", reserve2=" + reserve2 + ", reserve3=" + reserve3
                + ", reserve4=" + reserve4 + "]";
    }

    /**
     * Resets every field, including the cached pinyin strings, so a reused instance recomputes
     * them from its next name and company.
     */
    public void initData() {
        id = 0;
        owner = null;
        uuid = null;
        lastupdate = 0;
        version = 0;
        headimgurl = null;
        backgroundurl = null;
        remark = null;
        status = 0;
        carditem = null;
        yzxurl = null;
        phone = null;
        name = null;
        pinyin_name = null;
        company = null;
        pinyin_company = null;
        cardstyleid = null;
        reserve1 = null;
        reserve2 = null;
        reserve3 = null;
        reserve4 = null;
    }

}
