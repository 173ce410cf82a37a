/*
 * Holds the user id and password for the push login. Both fields can only be set, since the class
 * has no getters.
 */
package com.zalrorix.portals_package1376.messbase.message.contact;

/**
 * 当前推送登录的用户。
 */
public class MyInfo {
	private String userID = "";
	private String userPwd = "";

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
}
