package com.zalrorix.portals_package1376.parse.yellow1_7;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * 企业详情：result of YellowParser1_7. It travels in intents and is stored in the local collection
 * (db4o), which looks it up by example. imgUrl and is_cate start as "" because the detail screen
 * compares them without a null check; lat and lng stay null when the reply has none (the map then
 * shows no marker); collectionDate stays null until the enterprise is stored, so the lookup made
 * before storing still matches a stored copy.
 */
public class EnterpriseIntro extends BaseEntity {

	/**
	 * Fixed so stored and serialized copies stay readable after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String enterpriseId;
	private String enterpriseName;
	private String category;
	private String telephone;
	private String address;
	private String imgUrl = "";
	private String content;
	/**
	 * Kept as text; null means no marker, so check for null before parsing a coordinate.
	 */
	private String lng;
	private String lat;
	private String is_cate = "";
	/** 收藏时间 (Date.toString()); the collection list sorts on it. */
	private String collectionDate;

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * Pass "" rather than null; the detail screen compares it without a null check.
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getIs_cate() {
		return is_cate;
	}

	/**
	 * Same rule as imgUrl: pass "" rather than null.
	 */
	public void setIs_cate(String is_cate) {
		this.is_cate = is_cate;
	}

	public String getCollectionDate() {
		return collectionDate;
	}

	/**
	 * Call only when storing; a date set before the by-example lookup can make it miss the stored
	 * copy.
	 */
	public void setCollectionDate(String collectionDate) {
		this.collectionDate = collectionDate;
	}

}
