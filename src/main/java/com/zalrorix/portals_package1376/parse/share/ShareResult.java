package com.zalrorix.portals_package1376.parse.share;

import com.zalrorix.portals_package1376.login.LoginResult;

/**
 * 分享的应答：result and msg like the other status replies, plus the url of the shared item.
 */
public class ShareResult extends LoginResult {
	/**
	 * Setter only; no getter hands the url back out of this class.
	 */
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

}
