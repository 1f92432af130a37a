/*
 * Response holder for a meeting query: an int result code, a message and a list of Meeting
 * entries. Values are taken and returned as given.
 */
package com.telvano.contactcard.bean.meeting;

import java.util.List;

/**
 * Bean:查询后的结果-参会信息列表
 * 
 */
public class QueryMeetingResult {

	// 结果码
	private int code;
	// 描述
	private String message;
	// 参会信息列表
	private List<Meeting> meetinglist;

	/**
	 * The list is kept by reference, not copied.
	 */
	public QueryMeetingResult(int code, String message,
			List<Meeting> meetinglist) {
		super();
		this.code = code;
		this.message = message;
		this.meetinglist = meetinglist;
	}

	/**
	 * Leaves code at 0 and message and meetinglist null until set, so a caller should check the
	 * list for null before using it.
	 */
	public QueryMeetingResult() {
		super();
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<Meeting> getMeetinglist() {
		return meetinglist;
	}

	public void setMeetinglist(List<Meeting> meetinglist) {
		this.meetinglist = meetinglist;
	}

	@Override
	public String toString() {
		return "QueryMeetingResult [code=" + code + ", message=" + message
				+ ", meetinglist=" + meetinglist + "]";
	}

}
