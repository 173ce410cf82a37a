/*
 * Carries a parsed list of columns together with the application name and the download address.
 */
package com.zalrorix.portals_package1376.entity.channel;

import com.zalrorix.framework.entity.BaseEntity;

import java.util.Vector;

/**
 * 栏目列表，附应用名称与软件下载地址。The list starts empty, never null, unless a setter replaces it.
 */
public class ChannelList extends BaseEntity {
	private Vector<Channel> channelVec = new Vector<Channel>();
	private String appName = "";
	private String downloadUrl = "";

	/**
	 * Returns the same Vector this object holds, so adding to it changes this object.
	 */
	public Vector<Channel> getChannelVec() {
		return channelVec;
	}

	public void setChannelVec(Vector<Channel> channelVec) {
		this.channelVec = channelVec;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
