package com.zalvomex.ucqstash.model;

/**
 * A friend who posted at least one video of the feed.
 */
public class FacebookUser {

	private long id;
	private String name;
	private String avatarURL;

	public FacebookUser(long id, String name, String avatarURL) {
		this.id = id;
		this.name = name;
		this.avatarURL = avatarURL;
	}

	public String getName() {
		return name;
	}

	public String getAvatarURL() {
		return avatarURL;
	}
}
