/*
 * Holds one microblog post or reply as eighteen strings: the author and their level, the text, an
 * attached image path, the date, source and counts, and the same details of the post it quotes.
 * The list adapter reads most of the getters to fill a row; the reply adapter reads the names, the
 * date and the content. Whether a post quotes another is decided only by referContentID being
 * non-blank, not by the other Refer fields.
 */
package com.zalrorix.portals_package1376.entity.share;

import java.io.Serializable;

/**
 * 一条微博（或回复），Refer* 为被转发的原微博。Fields default to "".
 */
public class BlogInfo implements Serializable {
	private String contentID = "";
	/**
	 * Avatar address; when blank, the list adapter shows the default avatar.
	 */
	private String userPic = "";
	private String nickName = "";
	private String userName = "";
	/**
	 * The list adapter shows an orange badge for "person", a blue one for "enter", and no badge
	 * for any other value.
	 */
	private String vip_level = "";
	/**
	 * A path relative to the server's blog attachment directory. The adapter prefixes
	 * SERVER_IP_BLOGATTACH to it, and a blank value hides the image.
	 */
	private String url = "";
	/**
	 * Shown after the "from" label in a list row.
	 */
	private String publishType = "";
	/**
	 * Both counts are kept as text and shown unparsed after their labels, so any string displays,
	 * including an empty one.
	 */
	private String replyTimes = "";
	private String referTimes = "";
	private String referContent = "";
	/**
	 * A relative path like url, used for the quoted post's image.
	 */
	private String referUrl = "";
	/**
	 * It has a setter but no getter, so the adapters show referNickName instead.
	 */
	private String referUserName = "";
	private String referNickName = "";
	/**
	 * A non-blank value makes the list adapter show the quoted block; a blank value hides it.
	 */
	private String referContentID = "";
	/**
	 * Like referUserName, these two have only setters and do not appear in the rows.
	 */
	private String referReplyTimes = "";
	private String referReferTimes = "";
	private String content = "";
	private String publishDate = "";

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVip_level() {
		return vip_level;
	}

	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPublishType() {
		return publishType;
	}

	public void setPublishType(String publishType) {
		this.publishType = publishType;
	}

	public String getReplyTimes() {
		return replyTimes;
	}

	public void setReplyTimes(String replyTimes) {
		this.replyTimes = replyTimes;
	}

	public String getReferTimes() {
		return referTimes;
	}

	public void setReferTimes(String referTimes) {
		this.referTimes = referTimes;
	}

	public String getReferContent() {
		return referContent;
	}

	public void setReferContent(String referContent) {
		this.referContent = referContent;
	}

	public String getReferUrl() {
		return referUrl;
	}

	public void setReferUrl(String referUrl) {
		this.referUrl = referUrl;
	}

	public void setReferUserName(String referUserName) {
		this.referUserName = referUserName;
	}

	public String getReferNickName() {
		return referNickName;
	}

	public void setReferNickName(String referNickName) {
		this.referNickName = referNickName;
	}

	public String getReferContentID() {
		return referContentID;
	}

	public void setReferContentID(String referContentID) {
		this.referContentID = referContentID;
	}

	public void setReferReplyTimes(String referReplyTimes) {
		this.referReplyTimes = referReplyTimes;
	}

	public void setReferReferTimes(String referReferTimes) {
		this.referReferTimes = referReferTimes;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
}
