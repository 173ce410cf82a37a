/*
 * Holds one industry-news page as built on BaseEntity. It has a default index, category,
 * advertisement and information lists, and the page flag and page count. Its getters and setters
 * read and replace these fields directly.
 */
package com.zalrorix.portals_package1376.entity.industrynews;

import com.zalrorix.framework.entity.BaseEntity;

import java.io.Serializable;
import java.util.Vector;

public class IndustryNews extends BaseEntity implements Serializable {

	private String defaultIndex = "";

	/**
	 * The three lists start empty, so their getters return null only after a setter stores null.
	 */
	private Vector<CategoryItem> categoryList = new Vector<CategoryItem>();

	private Vector<AdvisementItem> advisementList = new Vector<AdvisementItem>();

	private Vector<InformationItem> info_list = new Vector<InformationItem>();
	
	/**
	 * Unlike the other strings, page_flag and page_num have no initial value and stay null until
	 * set.
	 */
	private String page_flag;
	
	private String page_num;
	
	public String getDefaultIndex() {
		return defaultIndex;
	}

	public void setDefaultIndex(String defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	public Vector<CategoryItem> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(Vector<CategoryItem> categoryList) {
		this.categoryList = categoryList;
	}

	public Vector<AdvisementItem> getAdvisementList() {
		return advisementList;
	}

	public void setAdvisementList(Vector<AdvisementItem> advisementList) {
		this.advisementList = advisementList;
	}

	public Vector<InformationItem> getInfo_list() {
		return info_list;
	}

	public void setInfo_list(Vector<InformationItem> info_list) {
		this.info_list = info_list;
	}

	public String getPage_flag() {
		return page_flag;
	}

	public void setPage_flag(String page_flag) {
		this.page_flag = page_flag;
	}

	public String getPage_num() {
		return page_num;
	}

	public void setPage_num(String page_num) {
		this.page_num = page_num;
	}

}
