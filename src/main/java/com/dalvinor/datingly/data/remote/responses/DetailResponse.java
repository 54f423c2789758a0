/*
 * Wraps a single detail string taken from a JSON response body.
 */
package com.dalvinor.datingly.data.remote.responses;

public class DetailResponse {

	private String detail;

	public String getDetail() {
		return detail;
	}
}
