/*
 * Holds one news list entry as strings plus the list of files to fetch for offline reading. id is
 * a public field assigned directly, while the other strings go through setters.
 */
package com.zalrorix.portals_package1376.entity.news;

import com.zalrorix.portals_package1376.entity.outline.File4Down;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新闻列表项。Fields default to "" and the file list starts empty.
 */
public class NewsListItem implements Serializable {
	public String id = "";
	private String title = "";
	private String content = "";
	private String date = "";
	private String url = "";
	private String img_url = "";
	private String comment_url = "";
	private ArrayList<File4Down> fileList = new ArrayList<File4Down>();// 离线下载的附属文件

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public void setComment_url(String comment_url) {
		this.comment_url = comment_url;
	}

	/**
	 * Returns the held list itself; callers add files to it in place, since no setter replaces it.
	 */
	public ArrayList<File4Down> getFileList() {
		return fileList;
	}
}
