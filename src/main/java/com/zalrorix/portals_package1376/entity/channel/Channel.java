/*
 * Holds one column or product category as three strings: an id, a display name and an address.
 * Each starts empty, so a reader gets null only if a setter passed null.
 */
package com.zalrorix.portals_package1376.entity.channel;

import java.io.Serializable;

/**
 * 栏目（或企业产品分类）：id、名称、地址。Fields default to "".
 */
public class Channel implements Serializable {
	private String sectionId = "";
	private String sectionName = "";
	private String section_url = "";

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getSection_url() {
		return section_url;
	}

	public void setSection_url(String section_url) {
		this.section_url = section_url;
	}
}
