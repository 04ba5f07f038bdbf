package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils' HttpRequest: the method that HttpUtils sends with.
 */
public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
