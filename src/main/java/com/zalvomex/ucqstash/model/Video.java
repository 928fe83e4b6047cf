/*
 * Holds one video's descriptive fields as strings, with releaseDate carrying the bookmark date,
 * and is Serializable so it can be stored or passed whole. Most accessors store and return their
 * field unchanged. getLength turns a seconds count into an HH:MM:SS string, setIsAvailable turns
 * text into a boolean, and getMetadata gathers description, provider, length and date into a
 * multi-line summary for display.
 */
package com.zalvomex.ucqstash.model;

import android.text.Html;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Video implements Serializable {

	/**
	 * Fixed serialization version; changing it makes Video objects serialized under the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String description;
	private String keyWords;
	/**
	 * Raw length in whole seconds, kept as text; getLength parses and formats it on each call.
	 */
	private String length;
	private String provider;
	private String thumbnailURL;
	private String embeddedCode;
	private String releaseDate; // used to save the bookmark date
	private String webplayerURL;
	private String webpageURL;
	private String bookmarkId;
	private String previous;
	private String next;
	private boolean isAvailable;
	private String androidPlayable;
	private String shortProviderName;

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getPrevious() {
		return previous;
	}

	public void setPrevious(String previous) {
		this.previous = previous;
	}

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

	public String getKeyWords() {
		return keyWords;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public String getLength() {
		String lengthString = "0";
		int totalSeconds = 0;
		// Null or "0" returns "0". Text that is not an integer throws NumberFormatException to the
		// caller.
		if (length != null && Integer.parseInt(length) != 0) {
			totalSeconds = Integer.parseInt(length);

			// Example: "3725" gives 62 total minutes, so 1 hour, 2 minutes and 5 seconds, returned
			// as "01:02:05"; hours are not capped at 24.
			int totalMinutes = Math.abs(totalSeconds / 60);
			int hours = Math.abs(totalMinutes / 60);
			int mins = totalMinutes % 60;
			int secs = totalSeconds % 60;
			lengthString = String.format("%02d", hours) + ":"
					+ String.format("%02d", mins) + ":"
					+ String.format("%02d", secs);
		}

		return lengthString;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getEmbeddedCode() {
		return embeddedCode;
	}

	public void setEmbeddedCode(String embeddedCode) {
		this.embeddedCode = embeddedCode;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getWebplayerURL() {
		return webplayerURL;
	}

	public void setWebplayerURL(String webplayerURL) {
		this.webplayerURL = webplayerURL;
	}

	public String getWebpageURL() {
		return webpageURL;
	}

	public void setWebpageURL(String webpageURL) {
		this.webpageURL = webpageURL;
	}

	public boolean getIsAvailable() {
		return isAvailable;
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any letter case; null or any other text stores
	 * false.
	 */
	public void setIsAvailable(String isAvailable) {
		this.isAvailable = Boolean.valueOf(isAvailable);
	}

	public String getAndroidPlayable() {
		return androidPlayable;
	}

	public void setAndroidPlayable(String androidPlayable) {
		this.androidPlayable = androidPlayable;
	}

	public void setBookmarkId(String bookmarkId) {
		this.bookmarkId = bookmarkId;
	}

	public String getBookmarkId() {
		return this.bookmarkId;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public String getShortProviderName() {
		return shortProviderName;
	}

	public void setShortProviderName(String shortProviderName) {
		this.shortProviderName = shortProviderName;
	}

	/**
	 * Sections come in a fixed order, each only when its field is non-null, and every line but the
	 * date ends in a newline. Html.fromHtml strips markup from each value. A non-numeric length
	 * throws from getLength here and is not caught.
	 */
	public String getMetadata() throws ParseException {
		StringBuilder buffer = new StringBuilder();

		if (this.description != null) {
			buffer.append("Description: ").append(Html.fromHtml(description))
					.append("\n");

		}

		if (this.provider != null) {
			buffer.append("Provider: ").append(Html.fromHtml(this.getProvider()))
					.append("\n");

		}

		if (this.length != null) {
			buffer.append("Length: ").append(Html.fromHtml(this.getLength()))
					.append("\n");

		}

		if (this.releaseDate != null) {
			try {

				// Expects text with a literal T and no zone. Both formats use the default time
				// zone, so the output keeps the input's calendar day.
				SimpleDateFormat dfIn = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				Date date = dfIn.parse(releaseDate);

				SimpleDateFormat dfOut = new SimpleDateFormat("yyyy-MM-dd");

				buffer.append("Bookmark Date: ").append(
						Html.fromHtml(dfOut.format(date)));

			} catch (Exception ex) {
				// A date that fails to parse only logs the stack trace, so the summary comes back
				// without a date line instead of failing.
				ex.printStackTrace();
			}

		}

		return buffer.toString();
	}
}
