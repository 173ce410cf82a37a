/*
 * Carries one parsed yellow-page reply: a page flag and number, a default index, and separate
 * lists of categories, enterprises and exhibitions. Each value is set through its setter while a
 * reply is read.
 */
package com.zalrorix.portals_package1376.parse.yellow1_2;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.List;

public class YellowPageListEntity extends BaseEntity {
	/**
	 * The page fields start as empty strings, so a reply lacking page_flag or page_num leaves ""
	 * here; defaultIndex and the three lists stay null until set.
	 */
	private String pageFlag = "";
	private String pageNum = "";
	private String defaultIndex;
	private List<YellowCategory> ycList;
	private List<Enterprise> enterpriseList;
	private List<Exhibition> exhibitionList;

	public String getPageFlag() {
		return pageFlag;
	}

	public void setPageFlag(String pageFlag) {
		this.pageFlag = pageFlag;
	}

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public String getDefaultIndex() {
		return defaultIndex;
	}

	public void setDefaultIndex(String defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	public List<YellowCategory> getYcList() {
		return ycList;
	}

	public void setYcList(List<YellowCategory> ycList) {
		this.ycList = ycList;
	}

	public List<Enterprise> getEnterpriseList() {
		return enterpriseList;
	}

	public void setEnterpriseList(List<Enterprise> enterpriseList) {
		this.enterpriseList = enterpriseList;
	}

	public List<Exhibition> getExhibitionList() {
		return exhibitionList;
	}

	public void setExhibitionList(List<Exhibition> exhibitionList) {
		this.exhibitionList = exhibitionList;
	}

}
