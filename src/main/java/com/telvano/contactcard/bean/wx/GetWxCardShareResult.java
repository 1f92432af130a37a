package com.telvano.contactcard.bean.wx;

/**
 * Reply to GetWxCardShare: error code and message.
 */
public class GetWxCardShareResult {
	private int errorcode;
	private String errormessage;
}
