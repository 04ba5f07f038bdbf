/*
 * Links one notice, by noid, to one receiving student, by sid, with a state flag; DataSyncTask
 * writes these rows with rsstate 1.
 */
package com.velsadex.gdele.pojo;

public class NoticeReceive {
	private String noid;
	private Integer sid;
	private Integer rsstate;

	public String getNoid() {
		return noid;
	}

	public void setNoid(String noid) {
		this.noid = noid;
	}

	public Integer getSid() {
		return sid;
	}

	public void setSid(Integer sid) {
		this.sid = sid;
	}

	public Integer getRsstate() {
		return rsstate;
	}

	public void setRsstate(Integer rsstate) {
		this.rsstate = rsstate;
	}

}
