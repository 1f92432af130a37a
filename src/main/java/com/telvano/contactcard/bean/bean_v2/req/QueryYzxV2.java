package com.telvano.contactcard.bean.bean_v2.req;

/**
 * 查询商务秀接口实体类V2: asks for the business shows of the user uid.
 * @package com.telvano.contactcard.bean.bean_v2.req 
 *
 */
public class QueryYzxV2 {
	private String appid;
	private String uid;
	private String systime;

	public QueryYzxV2(String appid, String uid, String systime) {
		super();
		this.appid = appid;
		this.uid = uid;
		this.systime = systime;
	}
}
