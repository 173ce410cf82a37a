/*
 * Holds the reply to an update check: whether a newer version exists, its description and its
 * download link. Each field starts as an empty string until something sets it.
 */
package com.zalrorix.framework.autoupdate;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * 升级检测结果：<dns><update>yes|no</update><describe/><url/></dns>
 */
public class AutoUpdate extends BaseEntity {
	private String update = "";// yes 表示有新版本
	private String describe = "";// 升级说明
	private String url = "";// 新版本下载地址

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
