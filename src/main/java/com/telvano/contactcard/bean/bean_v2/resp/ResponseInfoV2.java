/*
 * Gives read-only access to a V2 reply whose fields are filled by a deserializer, since there are
 * no setters. Most getters return a field as it is; the two pair getters merge the fields of one
 * key sent under two spellings.
 */
package com.telvano.contactcard.bean.bean_v2.resp;

import com.telvano.contactcard.bean.background.Backgroundinfo;
import com.telvano.contactcard.bean.backup.Backupcontentobj;
import com.telvano.contactcard.bean.backup.Backupinfo;
import com.telvano.contactcard.bean.bean_v2.UserInfo;
import com.telvano.contactcard.bean.sync.bean.Syncdata;
import com.telvano.contactcard.bean.sync.bean.Synclogwithanchor;
import com.telvano.contactcard.bean.yzx.YzxUpdateTimeObj;
import com.telvano.contactcard.bean.yzx.Yzxinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回实体类V2: the one reply shape of every V2 call. errorcode and errormessage carry the
 * outcome; each call fills only the fields it concerns, the rest stay null (0 for the ints).
 * The account and the update-time list come under two spellings each (userinfo/userInfo,
 * yzxupdatetimelist/yzxUpdateTimeObj); either getter of a pair gives the one that was sent.
 */
public class ResponseInfoV2 {
	/**
	 * errorcode is an int, so a reply without it reads as 0 rather than null.
	 */
	private int errorcode;
	private String errormessage;
	private String token;
	private String uid;
	/**
	 * Each spelling gets its own field. When only one spelling arrives, both getters return that
	 * object; when both arrive, each getter returns its own field.
	 */
	private UserInfo userinfo;
	private UserInfo userInfo;
	private ArrayList<Backupcontentobj> backupcontent;
	private ArrayList<Backupinfo> backupinfolist;
	/**
	 * A reply without backupid reads as 0, the same as an id of 0.
	 */
	private int backupid;
	private ArrayList<Backgroundinfo> background;
	private String carddata;
	private String uuid;
	private String wxshareurl;
	private String lastanchor;
	private List<Syncdata> syncdata;
	private List<Synclogwithanchor> synclogwithanchor;
	private ArrayList<Yzxinfo> yzxinfo;
	/**
	 * These two fields follow the same two-spelling rule as userinfo and userInfo.
	 */
	private ArrayList<YzxUpdateTimeObj> yzxupdatetimelist;
	private ArrayList<YzxUpdateTimeObj> yzxUpdateTimeObj;
	private String url;
	private String uptime;

	public int getErrorcode() {
		return errorcode;
	}
	public String getErrormessage() {
		return errormessage;
	}
	public String getToken() {
		return token;
	}
	public String getUid() {
		return uid;
	}
	/**
	 * Example: when only userInfo was sent, userinfo is null and this returns userInfo.
	 */
	public UserInfo getUserinfo() {
		return userinfo != null ? userinfo : userInfo;
	}
	public UserInfo getUserInfo() {
		return userInfo != null ? userInfo : userinfo;
	}
	public ArrayList<Backupcontentobj> getBackupcontent() {
		return backupcontent;
	}
	public ArrayList<Backupinfo> getBackupinfolist() {
		return backupinfolist;
	}
	public int getBackupid() {
		return backupid;
	}
	public ArrayList<Backgroundinfo> getBackground() {
		return background;
	}
	public String getCarddata() {
		return carddata;
	}
	public String getUuid() {
		return uuid;
	}
	public String getWxshareurl() {
		return wxshareurl;
	}
	public String getLastanchor() {
		return lastanchor;
	}
	public List<Syncdata> getSyncdata() {
		return syncdata;
	}
	public List<Synclogwithanchor> getSynclogwithanchor() {
		return synclogwithanchor;
	}
	public ArrayList<Yzxinfo> getYzxinfo() {
		return yzxinfo;
	}
	public ArrayList<YzxUpdateTimeObj> getYzxupdatetimelist() {
		// When neither spelling was sent, this and getYzxUpdateTimeObj both return null.
		return yzxupdatetimelist != null ? yzxupdatetimelist : yzxUpdateTimeObj;
	}
	public ArrayList<YzxUpdateTimeObj> getYzxUpdateTimeObj() {
		return yzxUpdateTimeObj != null ? yzxUpdateTimeObj : yzxupdatetimelist;
	}
	public String getUrl() {
		return url;
	}
	public String getUptime() {
		return uptime;
	}
}
