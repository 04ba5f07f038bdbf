/*
 * Holds one notice row as plain getters and setters with no logic of its own. The number-like
 * fields are boxed Integers, so each may be null while unset, unlike the int fields of Account and
 * Node.
 */
package com.velsadex.gdele.pojo;

/**
 * A notice; DataSyncTask writes the low-balance ones with ntype 2 and creator 0 (the system).
 */
public class Notice {
	/**
	 * A String id; ServerTasksTest joins noticereceive rows to notices on this value.
	 */
	private String noid;
	private String title;
	private Integer ntype;
	private String content;
	private Integer rstate;
	private Integer creator;
	private Integer iscast;

	public String getNoid() {
		return noid;
	}

	public void setNoid(String noid) {
		this.noid = noid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getNtype() {
		return ntype;
	}

	public void setNtype(Integer ntype) {
		this.ntype = ntype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getRstate() {
		return rstate;
	}

	public void setRstate(Integer rstate) {
		this.rstate = rstate;
	}

	public Integer getCreator() {
		return creator;
	}

	public void setCreator(Integer creator) {
		this.creator = creator;
	}

	public Integer getIscast() {
		return iscast;
	}

	public void setIscast(Integer iscast) {
		this.iscast = iscast;
	}

}
