/*
 * Describes one file to download for offline use. It has no setters, so its fields stay empty
 * unless filled by reflection or deserialisation.
 */
package com.zalrorix.portals_package1376.entity.outline;

import java.io.Serializable;

/**
 * 离线下载的一个文件：保存名、地址，isIndex 为 "yes" 时是页面入口。Fields default to "".
 */
public class File4Down implements Serializable {
	private String fileName = "";
	private String url = "";
	private String isIndex = "";

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public String getIsIndex() {
		return isIndex;
	}
}
