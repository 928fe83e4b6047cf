/*
 * Plain holder for one video's details. Every field is a String that is set and read through
 * accessors, with no parsing or checks.
 */
package com.zalvomex.ucqstash.model;

import java.io.Serializable;

/**
 * Details of a feed video as the service describes it; stashed is "true" once it is in the
 * user's stash.
 */
public class FeedDetails implements Serializable {

	/**
	 * Fixed so serialized copies stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String description;
	private String bookmarkID;
	private String videoLength;
	private String thumbnailURL;
	/**
	 * videoURL and thumbnailURL are stored exactly as given, and nothing here checks that they are
	 * URLs.
	 */
	private String videoURL;
	private String shortProviderName;
	/**
	 * Stored as text rather than a boolean, so a check must compare strings. It stays null until
	 * setStashed is called.
	 */
	private String stashed;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBookmarkID() {
		return bookmarkID;
	}

	public void setBookmarkID(String bookmarkID) {
		this.bookmarkID = bookmarkID;
	}

	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getVideoURL() {
		return videoURL;
	}

	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}

	public String getShortProviderName() {
		return shortProviderName;
	}

	public void setShortProviderName(String shortProviderName) {
		this.shortProviderName = shortProviderName;
	}

	public String getStashed() {
		return stashed;
	}

	public void setStashed(String stashed) {
		this.stashed = stashed;
	}
}
