/*
 * Error codes and messages that ApiRequest passes to the callback's onEvent, with each code turned
 * into a string.
 */
package com.obdeno.common.http.request;

public enum ErrorCode {
	HTTP_OK(200, ""),
	HTTP_UNDEFINE(400, "网络连接不可用，请稍后再试"),
	HTTP_JSON_ERROR(401, "数据解析异常");

	private int code;
	private String message;

	private ErrorCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
