package com.telvano.contactcard.bean;

/**
 * A remembered login account, one row of the account table.
 */
public class Account {
    private String account;

    public Account() {
    }

    public Account(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
