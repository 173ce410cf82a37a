package com.zalrorix.portals_package1376.parse.yellow1_2;

import java.io.Serializable;

/**
 * 企业：one enterprise row of the yellow-page lists (enterprise element). IsVip starts as ""
 * because the lists compare it with equals; lat and lng are read only in the nearby (portal2.9)
 * reply and on the company map.
 */
public class Enterprise implements Serializable {

	/**
	 * Fixed so serialized copies still read back after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String imgUrl;
	private String intro;
	private String IsVip = "";
	/**
	 * Null in every reply but the nearby one; map code must expect null.
	 */
	private String lat;
	private String lng;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Setter only; imgUrl is stored but never read back through this class.
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIsVip() {
		return IsVip;
	}

	public void setIsVip(String isVip) {
		IsVip = isVip;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

}
