package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils' HttpException: a request that failed or got an error status.
 */
public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
