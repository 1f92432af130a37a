/*
 * Adds a display type and an item type to the field/value pair inherited from AddInfoField.
 */
package com.telvano.contactcard.bean;

/**
 * 增加信息处理域 实体  附带上显示类型的实体类
 */
public class AddInfoFieldShowType extends AddInfoField {
    /**
     * 显示类型
     */
    private int showType;

    //  cardholderitem的type值
    private int itemtype;


    public AddInfoFieldShowType(String field, String fieldValue, int showType, int itemtype) {
        super(field, fieldValue);
        this.showType = showType;
        this.itemtype = itemtype;
    }

    /**
     * This form leaves showType and itemtype at 0 until the setters assign them.
     */
    public AddInfoFieldShowType(String field, String fieldValue) {
        super(field, fieldValue);
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getItemtype() {
        return itemtype;
    }

    public void setItemtype(int itemtype) {
        this.itemtype = itemtype;
    }
}
