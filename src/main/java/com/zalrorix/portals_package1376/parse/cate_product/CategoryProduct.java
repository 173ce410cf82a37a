package com.zalrorix.portals_package1376.parse.cate_product;

import com.zalrorix.portals_package1376.parse.yellow1_8.ProductListEntity;

/**
 * Result of CategoryProdParse: one page of a product category's products, the same page shape as
 * the enterprise product list.
 */
public class CategoryProduct extends ProductListEntity {
}
