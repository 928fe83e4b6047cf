/*
 * Immutable pair of playlist id and title, set in the constructor and only read afterwards.
 */
package com.zalvomex.ucqstash.model;

/**
 * A user's playlist.
 */
public class CustomQueue {

	private String id;
	private String title;

	public CustomQueue(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
