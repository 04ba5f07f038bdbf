package com.velsadex.gdele.pojo;

/**
 * A pending recharge that DataUpdateTask pushes to the platform, then deletes.
 */
public class Waitupd {
	private String type;
	private String account;
	private String nodeid;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

}
