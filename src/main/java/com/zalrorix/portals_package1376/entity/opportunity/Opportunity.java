/*
 * Holds one page of opportunity results: a Vector of OpportunityItem entries plus a default index,
 * a page flag and a page number, all kept as strings with a getter and setter each.
 */
package com.zalrorix.portals_package1376.entity.opportunity;

import com.zalrorix.framework.entity.BaseEntity;

import java.io.Serializable;
import java.util.Vector;

/**
 * 机会实体类
 *
 */
public class Opportunity extends BaseEntity implements Serializable{
	
	private String defaultIndex = "";//默认索引
	private String page_flag;
	private String page_num;
	
	/**
	 * Starts as an empty Vector, so the getter never returns null until the setter is handed one;
	 * defaultIndex starts as an empty string, while page_flag and page_num start null.
	 */
	private Vector<OpportunityItem> mOpportunityList  = new Vector<OpportunityItem>();

	public String getDefaultIndex() {
		return defaultIndex;
	}

	public void setDefaultIndex(String defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	public String getPage_flag() {
		return page_flag;
	}

	public void setPage_flag(String pageFlag) {
		page_flag = pageFlag;
	}

	public String getPage_num() {
		return page_num;
	}

	public void setPage_num(String pageNum) {
		page_num = pageNum;
	}

	public Vector<OpportunityItem> getmOpportunityList() {
		return mOpportunityList;
	}

	public void setmOpportunityList(Vector<OpportunityItem> mOpportunityList) {
		this.mOpportunityList = mOpportunityList;
	}
	
	

}
