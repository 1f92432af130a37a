/*
 * Holds the values that one task needs, in four shapes chosen by constructor: a card id alone, a
 * uuid alone, a text with its sender, or a jid with a user status and the buttons, text view and
 * dialog to update. Each constructor sets only its own fields, and the rest stay null or 0. A
 * reader must know which constructor built the object before trusting a getter. The stored Android
 * widgets may only be touched on the UI thread.
 */
package com.telvano.contactcard.bean;

import android.widget.Button;
import android.widget.TextView;

import com.telvano.contactcard.view.dialog.SweetAlertDialog;

public class SingleThread {
	private int cardid;
	private String uuid;
	private String jid;
	private UserInfoStatus userInfoStatus;
	private Button success;// 成功按钮
	private Button receive;
	private TextView remind;
	private SweetAlertDialog sweetDialog;
	private String text;
	private String from;

	/**
	 * Card-id form; uuid, jid, text, from and every widget field stay null.
	 */
	public SingleThread(int cardid) {
		super();
		this.cardid = cardid;
	}

	/**
	 * Uuid form; cardid stays 0 and all other references stay null.
	 */
	public SingleThread(String uuid) {
		super();
		this.uuid = uuid;
	}

	/**
	 * Message form: a text and the from value it came with; cardid stays 0.
	 */
	public SingleThread(String text, String from) {
		super();
		this.text = text;
		this.from = from;
	}

	/**
	 * UI form: the jid and user status plus the two buttons, the text view and the dialog to act
	 * on; cardid stays 0, and uuid, text and from stay null.
	 */
	public SingleThread(String jid, UserInfoStatus userInfoStatus,
			Button success, Button receive, TextView remind,
			SweetAlertDialog sweetDialog) {
		super();
		this.jid = jid;
		this.userInfoStatus = userInfoStatus;
		this.success = success;
		this.receive = receive;
		this.remind = remind;
		this.sweetDialog = sweetDialog;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getCardid() {
		return cardid;
	}

	public void setCardid(int cardid) {
		this.cardid = cardid;
	}

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public UserInfoStatus getUserInfoStatus() {
		return userInfoStatus;
	}

	public void setUserInfoStatus(UserInfoStatus userInfoStatus) {
		this.userInfoStatus = userInfoStatus;
	}

	public Button getSuccess() {
		return success;
	}

	public void setSuccess(Button success) {
		this.success = success;
	}

	public Button getReceive() {
		return receive;
	}

	public void setReceive(Button receive) {
		this.receive = receive;
	}

	public TextView getRemind() {
		return remind;
	}

	public void setRemind(TextView remind) {
		this.remind = remind;
	}

	public SweetAlertDialog getSweetDialog() {
		return sweetDialog;
	}

	public void setSweetDialog(SweetAlertDialog sweetDialog) {
		this.sweetDialog = sweetDialog;
	}
}
