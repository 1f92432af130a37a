package com.telvano.contactcard.bean.backup;

/**
 * <ul>
 * <b>query备份列表请求bean</b>
 * </ul>
 */
public class QueryBackupListBean {
	private String appid;
	private String account;
	/**
	 * An int here, as in QueryHotCardBackground, but a String in QueryBackupContentBean.
	 */
	private int systime;

	/**
	 * Leaves appid and account null and systime 0 until set.
	 */
	public QueryBackupListBean() {
		super();
	}
	/**
	 * @param appid
	 * @param account
	 * @param systime
	 */
	public QueryBackupListBean(String appid, String account, int systime) {
		super();
		this.appid = appid;
		this.account = account;
		this.systime = systime;
	}
	/**
	 * @return appid
	 */
	public String getAppid() {
		return appid;
	}
	/**
	 * @param appid 要设置的 appid
	 */
	public void setAppid(String appid) {
		this.appid = appid;
	}
	/**
	 * @return account
	 */
	public String getAccount() {
		return account;
	}
	/**
	 * @param account 要设置的 account
	 */
	public void setAccount(String account) {
		this.account = account;
	}
	/**
	 * @return systime
	 */
	public int getSystime() {
		return systime;
	}
	/**
	 * @param systime 要设置的 systime
	 */
	public void setSystime(int systime) {
		this.systime = systime;
	}
	@Override
	public String toString() {
		return "QueryBackupListBean [appid=" + appid + ", account=" + account
				+ ", systime=" + systime + "]";
	}
	
	
}
