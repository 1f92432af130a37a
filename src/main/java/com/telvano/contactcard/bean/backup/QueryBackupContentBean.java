package com.telvano.contactcard.bean.backup;

/**
 * <ul>
 * <b>query备份内容请求bean</b>,里面包含了请求备份内容的信息
 * </ul>
 */
public class QueryBackupContentBean {
	private String appid;
	private String account;
	/**
	 * Held as a String, while Backupinfo and UploadBackupResult hold backupid as an int. An id
	 * taken from either of those has to be converted to text before it is put here.
	 */
	private String backupid;
	/**
	 * Any String is accepted, since no format is enforced here. null is allowed too.
	 */
	private String isreturnalldata;
	/**
	 * A String here, but an int in QueryBackupListBean and QueryHotCardBackground. Callers must
	 * supply the value in the form this bean expects.
	 */
	private String systime;

	public QueryBackupContentBean() {
		super();
	}
	/**
	 * @param appid
	 * @param account
	 * @param backupid
	 * @param isreturnalldata
	 * @param systime
	 */
	public QueryBackupContentBean(String appid, String account,
			String backupid, String isreturnalldata, String systime) {
		super();
		this.appid = appid;
		this.account = account;
		this.backupid = backupid;
		this.isreturnalldata = isreturnalldata;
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
	 * @return backupid
	 */
	public String getBackupid() {
		return backupid;
	}
	/**
	 * @param backupid 要设置的 backupid
	 */
	public void setBackupid(String backupid) {
		this.backupid = backupid;
	}
	
	/**
	 * @return isreturnalldata
	 */
	public String getIsreturnalldata() {
		return isreturnalldata;
	}
	/**
	 * @param isreturnalldata 要设置的 isreturnalldata
	 */
	public void setIsreturnalldata(String isreturnalldata) {
		this.isreturnalldata = isreturnalldata;
	}
	/**
	 * @return systime
	 */
	public String getSystime() {
		return systime;
	}
	/**
	 * @param systime 要设置的 systime
	 */
	public void setSystime(String systime) {
		this.systime = systime;
	}
	@Override
	public String toString() {
		return "QueryBackupContentBean [appid=" + appid + ", account="
				+ account + ", backupid=" + backupid + ", isreturnalldata="
				+ isreturnalldata + ", systime=" + systime + "]";
	}
	
	
}
