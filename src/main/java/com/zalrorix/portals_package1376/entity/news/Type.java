/*
 * Holds a news category's id and name as public fields, both starting empty.
 */
package com.zalrorix.portals_package1376.entity.news;

import java.io.Serializable;

/**
 * 新闻分类，字段由解析器直接赋值。
 */
public class Type implements Serializable {
	public String id = "";
	public String name = "";
}
