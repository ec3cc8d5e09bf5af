/*
 * The two request methods ApiRequest handles; only POST gets a body.
 */
package com.obdeno.common.http.request;

public enum HttpMethod {
	POST,
	GET,
}
