package com.zalrorix.portals_package1376.entity.opportunity;

import java.io.Serializable;

/**
 * 机会列表项，也是收藏夹（db4o）里保存的机会。The text fields default to "". collectionState and
 * collectionData stay null until the item is collected, so a fresh item used as a query example
 * still matches its stored copy.
 */
public class OpportunityItem implements Serializable {
	private String id = "";
	private String content = "";
	private String belong_id = "";// 1 供应，其余求购
	private String company = "";
	private String img_url = "";
	private String content_url = "";
	private String comment_url = "";
	/**
	 * Kept as the reply's text; this class neither parses nor checks it.
	 */
	private String isVip = "";
	private String collectionState;// 收藏类型
	/**
	 * Public with no accessor, so collecting code writes it directly. It stays null until then.
	 */
	public String collectionData;// 收藏时间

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

	public String getBelong_id() {
		return belong_id;
	}

	public void setBelong_id(String belong_id) {
		this.belong_id = belong_id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getContent_url() {
		return content_url;
	}

	public void setContent_url(String content_url) {
		this.content_url = content_url;
	}

	public void setComment_url(String comment_url) {
		this.comment_url = comment_url;
	}

	public String getIsVip() {
		return isVip;
	}

	public void setIsVip(String isVip) {
		this.isVip = isVip;
	}

	/**
	 * Once this is set, the item used as a query example matches only stored items with the same
	 * type.
	 */
	public void setCollectionState(String collectionState) {
		this.collectionState = collectionState;
	}
}
