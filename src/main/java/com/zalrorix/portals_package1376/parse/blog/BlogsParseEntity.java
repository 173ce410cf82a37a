package com.zalrorix.portals_package1376.parse.blog;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.portals_package1376.entity.share.BlogInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of BlogListParse: count is the total number of blogs the server has for the request (not
 * the size of this page), and the list holds this page. count starts as ""; the list starts as an
 * empty ArrayList, because screens cast it to ArrayList and read its size without a null check.
 * It travels in intents, so the list must stay Serializable.
 */
public class BlogsParseEntity extends BaseEntity {

	/**
	 * Server text, not a number; parse it before use, and expect "" when the reply carried none.
	 */
	private String count = "";
	private List<BlogInfo> blogInfoList = new ArrayList<BlogInfo>();

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<BlogInfo> getBlogInfoList() {
		return blogInfoList;
	}

	/**
	 * Pass a non-null Serializable ArrayList; screens cast it and read its size.
	 */
	public void setBlogInfoList(List<BlogInfo> blogInfoList) {
		this.blogInfoList = blogInfoList;
	}

}
