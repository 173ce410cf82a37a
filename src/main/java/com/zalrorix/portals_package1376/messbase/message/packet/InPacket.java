package com.zalrorix.portals_package1376.messbase.message.packet;

import android.os.Handler;

/**
 * A packet received from the push server.
 * <p>
 * Frame format (both directions): one text line {@code Name: value\r\n} for each field that has a
 * non-empty value, in the order Cmd, UID, Pwd, Err, Type, Cnt, Url; then the line {@code .\r\n};
 * then one extra {@code \n}. CommThread cuts a frame just after {@code "\r\n.\r\n"}; that extra
 * {@code \n} begins the next frame as a blank line, which analyze skips. Values must not contain
 * CR or LF; Cnt is the Base64 of UTF-8 text. Example: {@code "Cmd: Message\r\nUID: mh12_139\r\nType: M\r\nCnt: aGk=\r\n.\r\n\n"}.
 */
public class InPacket {
	private String cmd = "";
	private String uid = "";
	private String err = "";
	private String type = "";
	private String cnt = "";
	private String url = "";

	/**
	 * Reads the fields of one frame, then posts Message what=1, obj=this to the handler. Reading
	 * stops at the "." line; blank lines, lines without ':' and unknown names are skipped. A field
	 * that is absent stays "".
	 */
	public void analyze(String packet, Handler handler) {
		// Splits on LF alone, and trim then drops each CR, so CRLF and LF frames both parse.
		for (String line : packet.split("\n")) {
			line = line.trim();
			if (line.equals(".")) {
				break;
			}
			// Splits at the first colon only, so a value such as a time "10:30" keeps its own
			// colons.
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			// Names are case-sensitive, and a repeated name keeps its last value. Pwd is among the
			// unknown names and is skipped.
			if (name.equals("Cmd")) {
				cmd = value;
			} else if (name.equals("UID")) {
				uid = value;
			} else if (name.equals("Err")) {
				err = value;
			} else if (name.equals("Type")) {
				type = value;
			} else if (name.equals("Cnt")) {
				cnt = value;
			} else if (name.equals("Url")) {
				url = value;
			}
		}
		// Posted even when nothing matched, so the handler also receives packets with every field
		// "".
		handler.obtainMessage(1, this).sendToTarget();
	}

	public String getCmd() {
		return cmd;
	}

	public String getUID() {
		return uid;
	}

	public String getErr() {
		return err;
	}

	public String getType() {
		return type;
	}

	public String getCnt() {
		return cnt;
	}

	public void setCnt(String cnt) {
		this.cnt = cnt;
	}

	public String getUrl() {
		return url;
	}
}
