package com.zalrorix.portals_package1376.parse.blog.setting;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.portals_package1376.parse.search2_2.Category;

import java.util.List;

/**
 * 微博个人设置：filled by BlogSettingParse from a mode 11.1 reply, or by the settings screen before
 * a mode 11.2 upload. selected is the id of the user's blog category in blogCateList. headUrl
 * starts as "" because the screen makes a File from it without a null check.
 */
public class BlogSettingEntity extends BaseEntity {
	private String headUrl = "";
	private String userName;
	private String nickName;
	private String homeTel;
	private String email;
	private String sex;
	/**
	 * An id, not a position: find it in blogCateList by categoryId.
	 */
	private String selected;
	/**
	 * Kept apart from blogCateList and selected; setting one does not change the others.
	 */
	private String categoryId;
	private String categoryName;
	/**
	 * Written here but never read back; the class has no getter for it.
	 */
	private String defaultIndex;
	/**
	 * Null until set, unlike headUrl; check before iterating.
	 */
	private List<Category> blogCateList;

	public String getHeadUrl() {
		return headUrl;
	}

	/**
	 * Pass "" rather than null; a null reaches the screen's File construction.
	 */
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHomeTel() {
		return homeTel;
	}

	public void setHomeTel(String homeTel) {
		this.homeTel = homeTel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setDefaultIndex(String defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	public List<Category> getBlogCateList() {
		return blogCateList;
	}

	public void setBlogCateList(List<Category> blogCateList) {
		this.blogCateList = blogCateList;
	}

}
