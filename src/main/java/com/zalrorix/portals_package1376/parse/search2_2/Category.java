package com.zalrorix.portals_package1376.parse.search2_2;

/**
 * 分类：category_id 与 category_name. Both start as "" because screens compare them with equals
 * without a null check.
 */
public class Category {
	private String categoryId = "";
	private String categoryName = "";

	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * Setting null here undoes the "" default the screens rely on when calling equals.
	 */
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

}
