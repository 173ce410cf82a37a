package com.zalrorix.portals_package1376.parse.yellow1_2;

import java.io.Serializable;

/**
 * 展会：one exhibition element. It travels in intents and is stored in the local collection
 * (db4o), which looks it up by example. So only contentUrl, which the detail screen reads
 * without a null check, starts as ""; collectionState and collectionData stay null until the item
 * is stored, so the lookup made before storing still matches a stored copy.
 */
public class Exhibition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String date;
	/**
	 * Pass "" rather than null; the detail screen reads it without a null check.
	 */
	private String contentUrl = "";
	private String commentUrl;
	private String categoryName;
	private String collectionState;
	/** 收藏时间 (Date.toString()), set when the item is stored; the collection list sorts on it. */
	public String collectionData;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	/**
	 * Setter only; commentUrl is not read back through this class.
	 */
	public void setCommentUrl(String commentUrl) {
		this.commentUrl = commentUrl;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * Call only when storing; set before the by-example lookup, it narrows the match and the
	 * stored copy can be missed.
	 */
	public void setCollectionState(String collectionState) {
		this.collectionState = collectionState;
	}

}
