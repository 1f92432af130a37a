package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 查询名片背景接口实体类V2: searches card backgrounds by keyword (Base64), limit is "offset,count".
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class QueryCardBackgroundV2 {
	private String appid;
	private String uid;
	private String keyword;
	private String limit;
	private String systime;

	public QueryCardBackgroundV2(String appid, String uid, String keyword, String limit, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.keyword = keyword;
		this.limit = limit;
		this.systime = systime;
	}
}
