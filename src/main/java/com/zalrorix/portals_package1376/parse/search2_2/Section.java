package com.zalrorix.portals_package1376.parse.search2_2;

import java.util.ArrayList;
import java.util.List;

/**
 * One section_cate of the search-category reply: the section id, its default category id and its
 * categories. The category list starts empty, since screens read its size without a null check.
 */
public class Section {
	private String sectionId;
	/**
	 * A category id, so match it against categoryId in categoryList rather than using it as an
	 * index.
	 */
	private String defaultIndex;
	private List<Category> categoryList = new ArrayList<Category>();

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getDefaultIndex() {
		return defaultIndex;
	}

	public void setDefaultIndex(String defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	public List<Category> getCategoryList() {
		return categoryList;
	}

	/**
	 * Passing null undoes the empty default that screens read size() from.
	 */
	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}

}
