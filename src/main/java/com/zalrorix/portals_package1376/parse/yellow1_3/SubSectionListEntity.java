package com.zalrorix.portals_package1376.parse.yellow1_3;

import com.zalrorix.framework.entity.BaseEntity;
import com.zalrorix.portals_package1376.entity.search.Item;
import com.zalrorix.portals_package1376.parse.yellow1_2.Enterprise;
import com.zalrorix.portals_package1376.parse.yellow1_2.Exhibition;
import com.zalrorix.portals_package1376.parse.yellow1_8.Product;

import java.util.List;

/**
 * Result of YellowParse1_3 and YellowParse1_4: one page of enterprises, exhibitions or products,
 * whichever list the reply holds (YellowParse1_4 also keeps an info_list, which no screen reads). The page fields start as "" because
 * the screens test the flag with indexOf; a list stays null unless the reply holds it, because
 * SearchResultActivity tells a next page of enterprises, exhibitions or products apart by which
 * list is not null. It travels in intents, so everything in it is Serializable.
 */
public class SubSectionListEntity extends BaseEntity {
	private String pageFlag = "";
	private String pageNum = "";
	/**
	 * Leave these null when the reply lacks them; an empty default would make SearchResultActivity
	 * take the page for the wrong kind.
	 */
	private List<Enterprise> enterpriseList;
	private List<Exhibition> exhibitionList;
	private List<Product> productList;
	/**
	 * Item must stay Serializable like the rest, since the entity travels in intents.
	 */
	private List<Item> itemList;

	public String getPageFlag() {
		return pageFlag;
	}

	/**
	 * Pass "" rather than null; screens call indexOf on the flag.
	 */
	public void setPageFlag(String pageFlag) {
		this.pageFlag = pageFlag;
	}

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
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

	public List<Product> getProductList() {
		return productList;
	}

	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

	/**
	 * Setter only; no getter hands this list back out.
	 */
	public void setItemList(List<Item> itemList) {
		this.itemList = itemList;
	}

}
