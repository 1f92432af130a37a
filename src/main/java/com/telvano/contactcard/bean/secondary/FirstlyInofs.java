/*
 * Holds a name with its list of SecondlyInfos, and derives a pinyin form of the name on first
 * request through PinYinUtils.
 */
package com.telvano.contactcard.bean.secondary;

import com.telvano.contactcard.utils.PinYinUtils;

import java.util.List;

/**   
 * 名称：一级信息实体类
 * 属性：姓名和二级信息对象集合
 */
public class FirstlyInofs {
	//姓名
	private String name;
	//二级信息
	private List<SecondlyInfos> infos;
	//姓名拼音
	private String pingyin;
	
	public FirstlyInofs() {
		super();
	}
	public FirstlyInofs(String name, List<SecondlyInfos> infos) {
		super();
		this.name = name;
		this.infos = infos;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<SecondlyInfos> getInfos() {
		return infos;
	}
	public void setInfos(List<SecondlyInfos> infos) {
		this.infos = infos;
	}
	public String getPingyin() {
		// Computed at most once while the result is non-null; setName does not clear it, so after
		// a rename the old value is still returned. An empty name skips the call and returns null.
		if(pingyin==null&&!"".equals(name)){
			pingyin=PinYinUtils.getPinyin(name);
		}
		return pingyin;
	}
	@Override
	public String toString() {
		// Leaves out pingyin, so printing never triggers the lazy lookup.
		return "FirstlyInofs [name=" + name + ", infos=" + infos + "]";
	}
}
