/*
 * Plain holder for one feed post, filled through setters. Its ordering parses bookmarkDate as a
 * long, so the field must hold digits before any sort.
 */
package com.zalvomex.ucqstash.model;

import java.io.Serializable;

/**
 * A video a friend posted. bookmarkDate holds the post's created_time in seconds, and feeds sort
 * newest first by it.
 */
public class Feed implements Serializable, Comparable<Feed> {

	/**
	 * Fixed so a serialized Feed stays readable as long as its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private long actorId;
	private String bookmarkDate;
	private String avatarURL;
	private String name;
	private String title;
	private String videoURL;
	private String thumbnailURL;

	public int compareTo(Feed other) {
		// The arguments are swapped to sort descending. Dates 100, 1300 and 200 come out as 1300,
		// 200, 100, whereas text order would have put 200 first. A null or non-numeric date makes
		// parseLong throw.
		return Long.compare(Long.parseLong(other.bookmarkDate), Long.parseLong(bookmarkDate));
	}

	public long getActorId() {
		return actorId;
	}

	public void setActorId(long actorId) {
		this.actorId = actorId;
	}

	public String getBookmarkDate() {
		return bookmarkDate;
	}

	public void setBookmarkDate(String bookmarkDate) {
		this.bookmarkDate = bookmarkDate;
	}

	public String getAvatarURL() {
		return avatarURL;
	}

	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoURL() {
		return videoURL;
	}

	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}
}
