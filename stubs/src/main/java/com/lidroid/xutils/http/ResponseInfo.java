package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils' ResponseInfo: the body of a reply.
 */
public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
