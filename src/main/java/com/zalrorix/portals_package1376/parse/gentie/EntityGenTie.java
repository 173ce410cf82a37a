/*
 * Holds one follow-up comment as plain strings filled through setters; only the user name, date
 * and content can be read back, so the two ids are write-only here.
 */
package com.zalrorix.portals_package1376.parse.gentie;

import java.io.Serializable;

/**
 * 跟帖：one evaluation of GenTieParse's reply. comment_id and user_id are kept but not read by any
 * screen.
 */
public class EntityGenTie implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String comment_id;
	private String user_id;
	private String user_name;
	private String pub_date;
	private String pub_content;

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPub_date() {
		return pub_date;
	}

	public void setPub_date(String pub_date) {
		this.pub_date = pub_date;
	}

	public String getPub_content() {
		return pub_content;
	}

	public void setPub_content(String pub_content) {
		this.pub_content = pub_content;
	}

}
