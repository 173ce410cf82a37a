/*
 * Holds one entry of a comment list as seven strings, the count included, each filled through its
 * own setter. Being Serializable, it can be passed as an Intent or Bundle extra.
 */
package com.zalrorix.portals_package1376.entity.comment;

import java.io.Serializable;

/**
 * 评论列表项。Fields default to "".
 */
public class CommentItem implements Serializable {
	private String id = "";
	private String userName = "";
	private String date = "";
	private String title = "";
	private String url = "";
	private String content = "";
	private String count = "";

	public void setId(String id) {
		this.id = id;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
