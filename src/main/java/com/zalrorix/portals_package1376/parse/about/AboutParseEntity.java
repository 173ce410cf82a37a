/*
 * Plain holder for the about reply: a logo URL string and the contact name/value list, both left
 * null until the parser sets them.
 */
package com.zalrorix.portals_package1376.parse.about;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.List;

public class AboutParseEntity extends BaseEntity {
	private String logoUrl;
	private List<AboutNameValue> nameValueList;

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public List<AboutNameValue> getNameValueList() {
		return nameValueList;
	}

	public void setNameValueList(List<AboutNameValue> nameValueList) {
		this.nameValueList = nameValueList;
	}

}
