package com.telvano.contactcard.bean.bean_v2;

import java.io.Serializable;

/**
 * 用户信息实体类V2: the signed-in account (user id, mobile, password, nickname, email, picture, and
 * the bound WeChat account). The field names are the JSON keys of the userinfo object of the V2
 * replies and the keys under which it is kept in the "autologin" preferences.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uid;
	private String mobile;
	private String pwd;
	private String nickname;
	private String email;
	private String headimgurl;
	private String unionid;
	private String wxnickname;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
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
	public String getUnionid() {
		return unionid;
	}
	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
	public String getWxnickname() {
		return wxnickname;
	}
	public void setWxnickname(String wxnickname) {
		this.wxnickname = wxnickname;
	}
}
