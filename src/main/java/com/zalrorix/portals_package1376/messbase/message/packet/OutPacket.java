package com.zalrorix.portals_package1376.messbase.message.packet;

/**
 * A packet the client sends to the push server.
 * <p>
 * Frame format (both directions): one text line {@code Name: value\r\n} for each field that has a
 * non-empty value, in the order Cmd, UID, Pwd, Err, Type, Cnt, Url; then the line {@code .\r\n};
 * then one extra {@code \n}. CommThread cuts a frame just after {@code "\r\n.\r\n"}; that extra
 * {@code \n} begins the next frame as a blank line, which analyze skips. Values must not contain
 * CR or LF; Cnt is the Base64 of UTF-8 text. Example: {@code "Cmd: Login\r\nUID: mh12_139\r\n.\r\n\n"}.
 */
public class OutPacket {
	/**
	 * Holds the command the packet carries; getData builds a frame only when this is non-empty.
	 */
	private String cmd = "";
	private String uid = "";
	private String pwd = "";
	private String cnt = "";

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getCnt() {
		return cnt;
	}

	public void setCnt(String cnt) {
		this.cnt = cnt;
	}

	/**
	 * The whole frame, terminator included, or "" (nothing to send) when Cmd is not set.
	 */
	public String getData() {
		// A packet without Cmd produces no frame at all, even when UID, Pwd or Cnt are set.
		if (cmd == null || cmd.equals("")) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Keep this order; it follows the documented field order Cmd, UID, Pwd, then Cnt.
		appendField(sb, "Cmd", cmd);
		appendField(sb, "UID", uid);
		appendField(sb, "Pwd", pwd);
		appendField(sb, "Cnt", cnt);
		sb.append(".\r\n\n");
		return sb.toString();
	}

	private static void appendField(StringBuilder sb, String name, String value) {
		// Null and empty values drop the whole line, so the server never sees "Name: " with
		// nothing after it.
		if (value != null && !value.equals("")) {
			sb.append(name).append(": ").append(value).append("\r\n");
		}
	}
}
