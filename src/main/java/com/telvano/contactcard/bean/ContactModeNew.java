/*
 * Contact-method definition that adds a selected flag to CardItemDefine. Every other constructor
 * value passes straight to the parent constructor.
 */
package com.telvano.contactcard.bean;

/**
 * 联系方式实体类
 * 增加了该实体类中是否选中的属性
 */
public class ContactModeNew extends CardItemDefine {

    /**
     * Whether this contact method is selected. It is set at construction and changed only through
     * setFlag.
     */
    private boolean flag;

    public ContactModeNew(int showtype, int itemtype, int issysdef,
                          String itemname_cn, String itemname_en, String reserve1,
                          String reserve2, String reserve3, String reserve4, String reserve5,
                          boolean flag) {
        super(showtype, itemtype, issysdef, itemname_cn, itemname_en,
                reserve1, reserve2, reserve3, reserve4, reserve5);
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
