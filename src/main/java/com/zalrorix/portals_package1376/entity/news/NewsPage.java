/*
 * Holds one page of news: paging flag and count, headline details, the news types, the list items,
 * downloadable files and the selected type. type_id starts at DEFAULT_TYPE, and the two lists
 * start empty. Since the class is Serializable, the Type, NewsListItem and File4Down objects it
 * holds must also be serializable for Java serialization to succeed.
 */
package com.zalrorix.portals_package1376.entity.news;

import com.zalrorix.portals_package1376.entity.outline.File4Down;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsPage implements Serializable {
	
	/**
	 * Sentinel used as the starting type_id, so a fresh page reports "-1" until setType_id is
	 * called.
	 */
	public static final String DEFAULT_TYPE = "-1";

	private String page_Flag = "";
	
	private String page_Num = "";
	
	/**
	 * headline_id and headline_comment_url start null, while the other headline strings start
	 * empty.
	 */
	private String headline_id;
	
	private String headline_comment_url;
	
	private String headline_img_url = "";
	
	private String headline_url = "";
	
	private String headline_title = "";
	
	/**
	 * The initial capacity of 3 only sizes the lists; each starts with no elements.
	 */
	private ArrayList<Type> newsTypts = new ArrayList<Type>(3);
	
	private ArrayList<NewsListItem> newsListItems = new ArrayList<NewsListItem>(3);//新闻列表项
	
	/**
	 * Unlike the two lists above, fileList starts null, so callers of getFileList must handle null
	 * until setFileList runs.
	 */
	private ArrayList<File4Down> fileList;
	
	/**
	 * type_name starts null, while type_id starts at the sentinel value.
	 */
	private String type_name;

	private String type_id = DEFAULT_TYPE;

	public String getHeadline_id() {
		return headline_id;
	}

	public void setHeadline_id(String headline_id) {
		this.headline_id = headline_id;
	}

	public String getHeadline_comment_url() {
		return headline_comment_url;
	}

	public void setHeadline_comment_url(String headline_comment_url) {
		this.headline_comment_url = headline_comment_url;
	}

	public ArrayList<File4Down> getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList<File4Down> fileList) {
		this.fileList = fileList;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getPage_Flag() {
		return page_Flag;
	}

	public void setPage_Flag(String page_Flag) {
		this.page_Flag = page_Flag;
	}

	public String getPage_Num() {
		return page_Num;
	}

	public void setPage_Num(String page_Num) {
		this.page_Num = page_Num;
	}

	public String getHeadline_img_url() {
		return headline_img_url;
	}

	public void setHeadline_img_url(String headline_img_url) {
		this.headline_img_url = headline_img_url;
	}

	public String getHeadline_url() {
		return headline_url;
	}

	public void setHeadline_url(String headline_url) {
		this.headline_url = headline_url;
	}

	public ArrayList<Type> getNewsTypts() {
		return newsTypts;
	}

	public void setNewsTypts(ArrayList<Type> newsTypts) {
		this.newsTypts = newsTypts;
	}

	public ArrayList<NewsListItem> getNewsListItems() {
		return newsListItems;
	}

	/**
	 * Replaces the list returned by getNewsListItems.
	 */
	public void setNewsListItems(ArrayList<NewsListItem> newsListItems) {
		this.newsListItems = newsListItems;
	}

	public String getHeadline_title() {
		return headline_title;
	}

	public void setHeadline_title(String headline_title) {
		this.headline_title = headline_title;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

}
