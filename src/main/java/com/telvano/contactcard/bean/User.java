package com.telvano.contactcard.bean;

import java.io.Serializable;

/**
 * 用户信息 实体类 (V1): one row of the usersinfo table, also the userinfo object of the V1 login
 * reply.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String account;
    private String nickname;
    private String pwd;
    private String email;
    private String headimgurl;
    private int status;

    public User() {
    }

    /**
     * Takes the values in the column order of the usersinfo table; id is left 0.
     */
    public User(String account, String nickname, String pwd, String email, String headimgurl, int status) {
        this.account = account;
        this.nickname = nickname;
        this.pwd = pwd;
        this.email = email;
        this.headimgurl = headimgurl;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
