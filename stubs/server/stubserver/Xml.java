// Stand-in for the portal's servers: reads the fields of the app's <dns> requests and writes the
// <dns> replies, escaped so that no reply ever holds the text "error" (the app resends any reply
// that does).
package stubserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Xml {

	private final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns>");

	Xml leaf(String name, Object value) {
		b.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
		return this;
	}

	Xml open(String name) {
		b.append('<').append(name).append('>');
		return this;
	}

	Xml close(String name) {
		b.append("</").append(name).append('>');
		return this;
	}

	String end() {
		return b.append("</dns>").toString();
	}

	/** Escapes text for XML; "error" becomes "&#101;rror", which reads back as the same text. */
	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;").replace("error", "&#101;rror");
	}

	/** Text of the first element of that name in a request, unescaped; null when absent. */
	static String field(String body, String name) {
		Matcher m = Pattern.compile("<" + name + "(?:/>|>(.*?)</" + name + ">)", Pattern.DOTALL).matcher(body);
		if (!m.find()) {
			return null;
		}
		return m.group(1) == null ? "" : unesc(m.group(1)).trim();
	}

	/** Like field, with a missing field or the text "null" (how the app sends null) read as "". */
	static String f(String body, String name) {
		String v = field(body, name);
		return v == null || "null".equals(v) ? "" : v;
	}

	static String unesc(String s) {
		Matcher m = Pattern.compile("&(#x?[0-9a-fA-F]+|lt|gt|amp|quot|apos);").matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			if (e.startsWith("#x")) {
				r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
			} else if (e.startsWith("#")) {
				r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			} else {
				r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\"" : "'";
			}
			m.appendReplacement(out, Matcher.quoteReplacement(r));
		}
		m.appendTail(out);
		return out.toString();
	}
}
