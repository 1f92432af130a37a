/*
 * Carries one item as an int type with description and value strings. It has an empty constructor
 * next to the full one, and every field is private with a matching getter and setter.
 */
package com.telvano.contactcard.bean;

public class MyItemCardGson {
    private int type;
    private String typedescription; // 描述
    private String value; // 值

    /**
     * Leaves type at 0 and both strings null; a reflection-based JSON library such as Gson can
     * create instances through it and then fill the fields directly.
     */
    public MyItemCardGson() {
    }

    public MyItemCardGson(int type, String typedescription, String value) {
        super();
        this.type = type;
        this.typedescription = typedescription;
        this.value = value;
    }

    @Override
    public String toString() {
        return "MyItemCardGson [type=" + type + ", typedescription=" + typedescription + ", value=" + value + "]";
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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
