package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 查询热门名片背景接口实体类V2: asks for the most used card backgrounds, limit is "offset,count".
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class QueryHotCardBackgroundV2 {
	private String appid;
	private String uid;
	private String limit;
	private String systime;

	public QueryHotCardBackgroundV2(String appid, String uid, String limit, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.limit = limit;
		this.systime = systime;
	}
}
