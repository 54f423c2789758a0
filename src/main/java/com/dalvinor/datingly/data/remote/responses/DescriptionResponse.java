/*
 * Holds an id and description pair read straight from JSON keys.
 */
package com.dalvinor.datingly.data.remote.responses;

public class DescriptionResponse {

	private Integer id;
	private String description;
	
	public Integer getId() {
		return id;
	}
	
	public String getDescription() {
		return description;
	}
	
}
