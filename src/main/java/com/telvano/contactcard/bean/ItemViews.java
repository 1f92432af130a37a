/*
 * Holds one display row as an int type code, a description and a value. The only constructor sets
 * all three, and setters can replace each one later.
 */
package com.telvano.contactcard.bean;

public class ItemViews {
    private int itemtype;
    private String typedescription;
    private String value;

    public ItemViews(int itemtype, String typedescription, String value) {
        this.itemtype = itemtype;
        this.typedescription = typedescription;
        this.value = value;
    }

    public int getItemtype() {
        return itemtype;
    }

    public void setItemtype(int itemtype) {
        this.itemtype = itemtype;
    }

    public String getTypedescription() {
        return typedescription;
    }

    public void setTypedescription(String typedescription) {
        this.typedescription = typedescription;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
