package com.zalrorix.portals_package1376.parse.yellow1_2;

import com.zalrorix.portals_package1376.parse.search2_2.Category;

/**
 * 黄页分类：the same categoryList/category element as the search categories, so it adds nothing
 * to Category.
 */
public class YellowCategory extends Category {
}
