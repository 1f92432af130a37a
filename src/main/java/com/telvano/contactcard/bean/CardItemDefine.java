/*
 * Holds one field definition as plain mutable data, with no checks or derived values. The
 * ten-argument constructor fills every column except id, which stays 0 until setId is called. The
 * no-argument constructor plus the setters let a reader fill the object one column at a time
 * instead. The five reserve strings are carried through unchanged and never interpreted here.
 */
package com.telvano.contactcard.bean;

/**
 * 名片字段定义 实体类: one row of the CardItemDefine table, the definition of a field that can be
 * added to a card (show type, item type, whether the system defines it, Chinese and English name).
 * In the table the Chinese name column is spelled itmename_cn.
 */
public class CardItemDefine {
    /**
     * Row id: neither constructor assigns it, so it is 0 until setId runs.
     */
    private int id;
    private int showtype;
    private int itemtype;
    private int issysdef;
    /**
     * Maps to the differently spelled column noted above, so values must be copied by hand rather
     * than by matching names.
     */
    private String itemname_cn;
    private String itemname_en;
    private String reserve1;
    private String reserve2;
    private String reserve3;
    private String reserve4;
    private String reserve5;

    /**
     * Leaves every int at 0 and every string null, ready to be filled field by field with the
     * setters.
     */
    public CardItemDefine() {
    }

    /**
     * Arguments follow the field order without id. The three ints share a type, as do the seven
     * strings, so swapping two of either kind still compiles and silently stores values in the
     * wrong fields.
     */
    public CardItemDefine(int showtype, int itemtype, int issysdef,
                          String itemname_cn, String itemname_en, String reserve1,
                          String reserve2, String reserve3, String reserve4, String reserve5) {
        this.showtype = showtype;
        this.itemtype = itemtype;
        this.issysdef = issysdef;
        this.itemname_cn = itemname_cn;
        this.itemname_en = itemname_en;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
        this.reserve4 = reserve4;
        this.reserve5 = reserve5;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getShowtype() {
        return showtype;
    }

    public void setShowtype(int showtype) {
        this.showtype = showtype;
    }

    public int getItemtype() {
        return itemtype;
    }

    public void setItemtype(int itemtype) {
        this.itemtype = itemtype;
    }

    public int getIssysdef() {
        return issysdef;
    }

    public void setIssysdef(int issysdef) {
        this.issysdef = issysdef;
    }

    public String getItemname_cn() {
        return itemname_cn;
    }

    public void setItemname_cn(String itemname_cn) {
        this.itemname_cn = itemname_cn;
    }

    public String getItemname_en() {
        return itemname_en;
    }

    public void setItemname_en(String itemname_en) {
        this.itemname_en = itemname_en;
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

    public String getReserve5() {
        return reserve5;
    }

    public void setReserve5(String reserve5) {
        this.reserve5 = reserve5;
    }
}
