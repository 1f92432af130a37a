package com.telvano.contactcard.bean;

import com.telvano.contactcard.bean.bean_v2.UserInfo;

/**
 * 用户信息 实体类 (V1): one row of the usersinfo table, also the userinfo object of the V1 login
 * reply. It is the V2 UserInfo with the V1 account and status, so the V1 login's user is broadcast
 * and read as the V2 user.
 */
public class User extends UserInfo {
    private static final long serialVersionUID = 1L;

    private int id;
    private String account;
    private int status;

    public User() {
    }

    /**
     * Takes the values in the column order of the usersinfo table; id is left 0.
     */
    public User(String account, String nickname, String pwd, String email, String headimgurl, int status) {
        this.account = account;
        setNickname(nickname);
        setPwd(pwd);
        setEmail(email);
        setHeadimgurl(headimgurl);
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
