package com.telvano.contactcard.bean.backup.response;

/**
 * <ul>
 * <b>上传备份成功返回结果</b>
 * </ul>
 */
public class UploadBackupResult {
	private int	errorcode;
	private String	errormessage;
	/**
	 * An int here, but QueryBackupContentBean takes backupid as a String, so the value must be
	 * converted when it is passed on.
	 */
	private int backupid;
	/**
	 * @param errorcode
	 * @param errormessage
	 * @param backupid
	 */
	private UploadBackupResult(int errorcode, String errormessage, int backupid) {
		super();
		this.errorcode = errorcode;
		this.errormessage = errormessage;
		this.backupid = backupid;
	}
	/**
	 * @return errorcode
	 */
	public int getErrorcode() {
		return errorcode;
	}
	/**
	 * @param errorcode 要设置的 errorcode
	 */
	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}
	/**
	 * @return errormessage
	 */
	public String getErrormessage() {
		return errormessage;
	}
	/**
	 * @param errormessage 要设置的 errormessage
	 */
	public void setErrormessage(String errormessage) {
		this.errormessage = errormessage;
	}
	/**
	 * @return backupid
	 */
	public int getBackupid() {
		return backupid;
	}
	/**
	 * @param backupid 要设置的 backupid
	 */
	public void setBackupid(int backupid) {
		this.backupid = backupid;
	}
	@Override
	public String toString() {
		return "UploadBackupResult [errorcode=" + errorcode + ", errormessage="
				+ errormessage + ", backupid=" + backupid + "]";
	}
	
	
}
