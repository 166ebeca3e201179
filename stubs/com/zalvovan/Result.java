package com.zalvovan;

/**
 * Stand-in for the sign-in SDK's result of a request: a code (0 for success) and a message.
 */
public class Result {
	public final int code;
	public final String message;

	public Result(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
