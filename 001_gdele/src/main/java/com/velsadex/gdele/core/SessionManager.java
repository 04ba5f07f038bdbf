/*
 * Static helpers that store, read and remove the logged-in Admin in the servlet session under the
 * single attribute key SESSION_USER, so every caller shares the same slot.
 */
package com.velsadex.gdele.core;

import com.velsadex.gdele.pojo.Admin;

import javax.servlet.http.HttpServletRequest;

public class SessionManager {
	public final static String SESSION_USER = "admin";

	/**
	 * getSession() creates a session when none exists, so this yields null only when no Admin was
	 * stored.
	 */
	public static Admin getSessionUser(HttpServletRequest request) {
		return (Admin) request.getSession().getAttribute(SESSION_USER);
	}

	public static void setSessionUser(HttpServletRequest request, Admin user) {
		request.getSession().setAttribute(SESSION_USER, user);
	}

	public static void removeSessionUser(HttpServletRequest request) {
		request.getSession().removeAttribute(SESSION_USER);
	}

	public static int getSessionUserId(HttpServletRequest request) {
		Admin user = (Admin) request.getSession().getAttribute(SESSION_USER);
		if (user != null) {
			return user.getAdminid();
		}
		// With no Admin in the session the id is 0, the same value an Admin whose id is 0 would
		// give.
		return 0;
	}
}
