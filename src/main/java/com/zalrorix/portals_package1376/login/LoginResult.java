package com.zalrorix.portals_package1376.login;

import com.zalrorix.framework.entity.BaseEntity;

/**
 * 服务器应答状态：result 与 msg。Also the shape of the other status replies (mBaseEntity,
 * Comment2). Both fields start as "".
 */
public class LoginResult extends BaseEntity {
	/**
	 * Kept as the server's text; this class attaches no meaning to any value.
	 */
	private String result = "";
	private String msg = "";

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
