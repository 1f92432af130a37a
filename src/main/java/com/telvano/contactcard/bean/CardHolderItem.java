package com.telvano.contactcard.bean;

import java.io.Serializable;

/**
 * One contact item of a saved card-holder card, one row of the cardholderitem table. type,
 * typedescription and value are also the JSON keys of an item inside card JSON.
 */
public class CardHolderItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int cardId;
    private int type;
    private String typedescription; // 描述
    private String value; // 值
    private int status;

    public CardHolderItem() {
    }

    public CardHolderItem(int cardId, int type, String typedescription, String value, int status) {
        this.cardId = cardId;
        this.type = type;
        this.typedescription = typedescription;
        this.value = value;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
