package com.zalrorix.portals_package1376.parse.prod_category;

import com.zalrorix.portals_package1376.parse.search2_2.Category;

/**
 * 产品分类：a Category plus sub_section, "yes" when the category has children and "no" when it
 * lists products. subSection starts as "" because the screen compares it without a null check.
 */
public class ProCategory extends Category {
	private String subSection = "";

	public String getSubSection() {
		return subSection;
	}

	public void setSubSection(String subSection) {
		// Pass "" rather than null; the screen compares this value without a null check.
		this.subSection = subSection;
	}

}
