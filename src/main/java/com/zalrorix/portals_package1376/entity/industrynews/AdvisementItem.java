/*
 * Holds one advertisement entry as strings: name, id, ad URL, title, VIP marker and web URL. Each
 * field starts empty rather than null.
 */
package com.zalrorix.portals_package1376.entity.industrynews;

public class AdvisementItem {
	private String name = "";
	private String id = "";
	private String adviseUrl = "";
	private String adviseTitle = "";
	/**
	 * The field name is capitalised, so its setter assigns it without this.
	 */
	private String IsVip = "";
	private String webUrl = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdviseUrl() {
		return adviseUrl;
	}

	public void setAdviseUrl(String adviseUrl) {
		this.adviseUrl = adviseUrl;
	}

	public String getAdviseTitle() {
		return adviseTitle;
	}

	public void setAdviseTitle(String adviseTitle) {
		this.adviseTitle = adviseTitle;
	}

	public String getIsVip() {
		return IsVip;
	}

	public void setIsVip(String isVip) {
		IsVip = isVip;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

}
