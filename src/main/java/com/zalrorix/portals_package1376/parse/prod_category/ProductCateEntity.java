/*
 * Result holder for the category list that ProductCategoryParser fills when a category_list
 * element closes.
 */
package com.zalrorix.portals_package1376.parse.prod_category;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.List;

public class ProductCateEntity extends BaseEntity {
	private List<ProCategory> proCategoryList;

	public List<ProCategory> getProCategoryList() {
		return proCategoryList;
	}

	public void setProCategoryList(List<ProCategory> proCategoryList) {
		this.proCategoryList = proCategoryList;
	}

	
}
