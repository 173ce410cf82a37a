package com.zalrorix.portals_package1376.parse.yellow1_9;

/**
 * 评论：one evaluation element. Mode portal2.0 (my comments) fills the date, content, title,
 * section and item fields; mode portal1.9 fills date, content and the user fields. All strings
 * start as "": the screen compares sectionID with equals and passes the others on.
 */
public class Evaluation {
	/**
	 * Which fields hold data depends on the reply mode; the rest keep "".
	 */
	private String pubDate = "";
	private String pubContent = "";
	private String comTitle = "";
	private String sectionID = "";
	private String id = "";
	private String content_url = "";
	private String comment_url = "";
	private String userId = "";
	private String userName = "";

	/**
	 * Setter only; pubDate is not read back through this class.
	 */
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getPubContent() {
		return pubContent;
	}

	public void setPubContent(String pubContent) {
		this.pubContent = pubContent;
	}

	public String getComTitle() {
		return comTitle;
	}

	public void setComTitle(String comTitle) {
		this.comTitle = comTitle;
	}

	public String getSectionID() {
		return sectionID;
	}

	/**
	 * Pass "" rather than null; the screen calls equals on sectionID.
	 */
	public void setSectionID(String sectionID) {
		this.sectionID = sectionID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public String getComment_url() {
		return comment_url;
	}

	public void setComment_url(String comment_url) {
		this.comment_url = comment_url;
	}

	/**
	 * Setters only; the user fields that mode portal1.9 fills are not read back through this
	 * class.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
