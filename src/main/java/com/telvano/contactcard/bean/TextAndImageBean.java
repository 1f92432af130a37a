package com.telvano.contactcard.bean;

/**
 * A menu entry: an icon resource id and its label. The getter name getIamge is part of the API.
 */
public class TextAndImageBean {
    private int iamge;
    private String text;

    public TextAndImageBean(int iamge, String text) {
        this.iamge = iamge;
        this.text = text;
    }

    public int getIamge() {
        return iamge;
    }

    public String getText() {
        return text;
    }
}
