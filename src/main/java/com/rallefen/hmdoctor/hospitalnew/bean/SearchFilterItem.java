package com.rallefen.hmdoctor.hospitalnew.bean;

import java.io.Serializable;

/**
 * One choice in a filter group: the id sent to the server and the name shown. Serializable so a
 * chosen item can travel in an Intent extra.
 */
public class SearchFilterItem implements Serializable {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
