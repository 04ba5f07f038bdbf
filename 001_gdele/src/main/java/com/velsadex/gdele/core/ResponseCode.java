/*
 * Integer status codes grouped by area, with user login states in the 100s and the outcome of an
 * HTTP request in the 200s.
 */
package com.velsadex.gdele.core;

public class ResponseCode {
	// user
	public static final int USER_NEED_LOGIN = 101;
	public static final int USER_NOT_EXSIT = 102;
	public static final int USER_PASSWORD_ERROR = 103;
	public static final int USER_LOGINED = 104;
	public static final int USER_EXISTED = 105;

	// http
	public static final int HTTP_SUCCESS = 201;
	public static final int HTTP_EXCEPTION = 202;
	public static final int HTTP_FAILED = 203;

}
