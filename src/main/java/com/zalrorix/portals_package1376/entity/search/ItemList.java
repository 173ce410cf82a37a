/*
 * Carries one page of search results: a Vector of Item entries plus page number, end-of-list flag
 * and mode strings, each with a getter and setter.
 */
package com.zalrorix.portals_package1376.entity.search;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.Vector;

/**
 * 搜索---实体类
 * 
 *
 */
public class ItemList extends BaseEntity{

	private String page_Num = "";  //当前页
	private String page_Flag= "";  //链表尾标志
    private String mode= "";        //标识
    /**
     * The capacity of 3 only sizes the first allocation; the Vector grows as items are added, and
     * all three strings start empty rather than null.
     */
    private Vector<Item>  industryNewsVec=new Vector<Item>(3);       //行业动态链表
    
	public String getPage_Num() {
		return page_Num;
	}
	public void setPage_Num(String pageNum) {
		page_Num = pageNum;
	}
	public String getPage_Flag() {
		return page_Flag;
	}
	public void setPage_Flag(String pageFlag) {
		page_Flag = pageFlag;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public Vector<Item> getIndustryNewsVec() {
		return industryNewsVec;
	}
	public void setIndustryNewsVec(Vector<Item> industryNewsVec) {
		this.industryNewsVec = industryNewsVec;
	}   
}
