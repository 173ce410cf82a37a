/*
 * Holds one stored push message as strings: id, text, time, image address and a read flag. Each
 * starts empty.
 */
package com.zalrorix.portals_package1376.messbase.message.contact;

/**
 * 一条推送消息（本地数据库 message 表的一行）。Fields default to "".
 */
public class MessageInfo {
	private String id = "";
	private String content = "";
	private String datetime = "";
	private String imgUrl = "";
	private String isReaded = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * The read flag has only a setter, so this class writes it but offers no way to read it back.
	 */
	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}
}
