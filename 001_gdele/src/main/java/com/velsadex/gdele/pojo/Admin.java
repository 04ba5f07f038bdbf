package com.velsadex.gdele.pojo;

/**
 * The logged-in administrator that SessionManager keeps in the session.
 */
public class Admin {
	private int adminid;

	public int getAdminid() {
		return adminid;
	}

	public void setAdminid(int adminid) {
		this.adminid = adminid;
	}

}
