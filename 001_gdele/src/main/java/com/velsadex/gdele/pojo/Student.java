package com.velsadex.gdele.pojo;

/**
 * A student and the nid of the room he lives in.
 */
public class Student {
	private Integer sid;
	private Integer nid;

	public Integer getSid() {
		return sid;
	}

	public void setSid(Integer sid) {
		this.sid = sid;
	}

	public Integer getNid() {
		return nid;
	}

	public void setNid(Integer nid) {
		this.nid = nid;
	}

}
