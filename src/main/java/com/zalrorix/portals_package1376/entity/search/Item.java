/*
 * Holds one news search result as six strings: id, title, summary text, image address, content
 * address and comment address. Each starts empty and is filled by its setter.
 */
package com.zalrorix.portals_package1376.entity.search;

import java.io.Serializable;

/**
 * 搜索结果里的一条资讯。Fields default to "".
 */
public class Item implements Serializable {
	private String id = "";
	private String title = "";
	private String content = "";
	private String img_url = "";
	private String content_url = "";
	private String comment_url = "";

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public void setComment_url(String comment_url) {
		this.comment_url = comment_url;
	}
}
