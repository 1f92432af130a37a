package com.telvano.contactcard.bean.backup;

/**
 * 备份列表中备份信息
 *
 */
public class Backupinfo {
	/**
	 * The counts are stored exactly as passed in. Nothing here checks that backupcount agrees with
	 * addcount, updatecount and delcount, or that any of them is non-negative.
	 */
	private int			backupid;
	/**
	 * A long here, whereas the systime fields of the request beans are int or String. The unit is
	 * not fixed by this class.
	 */
	private long		backuptimestamp;
	private int			backupcount;
	private int			addcount;
	private int			updatecount;
	private int			delcount;

	/**
	 * Leaves every id and count at 0 and the timestamp at 0 until set.
	 */
	public Backupinfo() {
		super();
	}
	/**
	 * @param backupid
	 * @param backuptimestamp
	 * @param backupcount
	 * @param addcount
	 * @param updatecount
	 * @param delcount
	 */
	public Backupinfo(int backupid, long backuptimestamp, int backupcount,
			int addcount, int updatecount, int delcount) {
		super();
		this.backupid = backupid;
		this.backuptimestamp = backuptimestamp;
		this.backupcount = backupcount;
		this.addcount = addcount;
		this.updatecount = updatecount;
		this.delcount = delcount;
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
	/**
	 * @return backuptimestamp
	 */
	public long getBackuptimestamp() {
		return backuptimestamp;
	}
	/**
	 * @param backuptimestamp 要设置的 backuptimestamp
	 */
	public void setBackuptimestamp(long backuptimestamp) {
		this.backuptimestamp = backuptimestamp;
	}
	/**
	 * @return backupcount
	 */
	public int getBackupcount() {
		return backupcount;
	}
	/**
	 * @param backupcount 要设置的 backupcount
	 */
	public void setBackupcount(int backupcount) {
		this.backupcount = backupcount;
	}
	/**
	 * @return addcount
	 */
	public int getAddcount() {
		return addcount;
	}
	/**
	 * @param addcount 要设置的 addcount
	 */
	public void setAddcount(int addcount) {
		this.addcount = addcount;
	}
	/**
	 * @return updatecount
	 */
	public int getUpdatecount() {
		return updatecount;
	}
	/**
	 * @param updatecount 要设置的 updatecount
	 */
	public void setUpdatecount(int updatecount) {
		this.updatecount = updatecount;
	}
	/**
	 * @return delcount
	 */
	public int getDelcount() {
		return delcount;
	}
	/**
	 * @param delcount 要设置的 delcount
	 */
	public void setDelcount(int delcount) {
		this.delcount = delcount;
	}
	@Override
	public String toString() {
		return "Backupinfo [backupid=" + backupid + ", backuptimestamp="
				+ backuptimestamp + ", backupcount=" + backupcount
				+ ", addcount=" + addcount + ", updatecount=" + updatecount
				+ ", delcount=" + delcount + "]";
	}
	
}
