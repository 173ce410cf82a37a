package com.zalrorix.portals_package1376.parse.yellow1_8;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of YellowParse1_8: one page of an enterprise's products. The page fields start as "" and
 * the list starts empty, because the screens test the flag with indexOf and append the list
 * without a null check.
 */
public class ProductListEntity extends BaseEntity {
	private String pageNum = "";
	/**
	 * Pass "" rather than null; screens call indexOf on the flag.
	 */
	private String pageFlag = "";
	private List<Product> productList = new ArrayList<Product>();

	public String getPageNum() {
		return pageNum;
	}

	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}

	public String getPageFlag() {
		return pageFlag;
	}

	public void setPageFlag(String pageFlag) {
		this.pageFlag = pageFlag;
	}

	public List<Product> getProductList() {
		return productList;
	}

	/**
	 * Keep non-null; screens append from it directly, and CategoryProduct inherits the same rule.
	 */
	public void setProductList(List<Product> productList) {
		this.productList = productList;
	}

}
