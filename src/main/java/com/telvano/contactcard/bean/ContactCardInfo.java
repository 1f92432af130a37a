package com.telvano.contactcard.bean;

/**
 * The name under which a received card is saved to the phone's contacts.
 */
public class ContactCardInfo {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
