// Stand-in for the circle's (weibo) server at blog-server.example/easytalk: the form API
// index.php?s=/Space/<action> (posts, reposts, comments and pictures, kept in memory and listed
// newest first, 20 at a time) and the blog search mode 11.4 of the portal API.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.Data.Row;

final class CircleApi {

	private final Data d;

	CircleApi(Data d) {
		this.d = d;
	}

	/** One action; p holds the form (and query) fields, file the uploaded picture if any. */
	String handle(String action, Map<String, String> p, String fileName, byte[] file) {
		synchronized (d) {
			switch (action) {
			case "blogListMobile": {
				Row u = d.user(p.get("userName"));
				List<Row> rows = new ArrayList<Row>();
				if (u != null && u.s("password_md5").equalsIgnoreCase(value(p, "password"))) {
					rows.addAll(d.blogs);
				}
				return list(rows, value(p, "content_id"));
			}
			case "blogBuddyList": {
				Row u = d.user(p.get("loginname"));
				List<Row> rows = new ArrayList<Row>();
				for (Row b : d.blogs) {
					if (u != null && b.s("user").equals(u.s("username"))) {
						rows.add(b);
					}
				}
				return list(rows, value(p, "content_id"));
			}
			case "commentList": {
				StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns>");
				for (int k = d.blogComments.size() - 1; k >= 0; k--) {
					Row c = d.blogComments.get(k);
					if (c.s("blog_id").equals(value(p, "content_id"))) {
						Row u = d.user(c.s("user"));
						x.append("<comment>").append(leaf("user_name", c.s("user"))).append(leaf("nick_name", d.nick(c.s("user"))))
								.append(leaf("user_head", d.photo(u))).append(leaf("content_body", c.s("text")))
								.append(leaf("post_time", c.s("date"))).append("</comment>");
					}
				}
				return x.append("</dns>").toString();
			}
			case "sendBlog":
				return post(p.get("email"), value(p, "content_body"), "", "", p);
			case "relayBlog":
				if (Data.find(d.blogs, "id", value(p, "content_id")) == null) {
					return "1";
				}
				return post(p.get("email"), value(p, "content_body"), value(p, "content_id"), "", p);
			case "commentBlog": {
				Row u = d.user(p.get("email"));
				if (u == null || value(p, "content_body").isEmpty() || Data.find(d.blogs, "id", value(p, "content_id")) == null) {
					return "1";
				}
				Row c = new Row();
				c.put("blog_id", value(p, "content_id"));
				c.put("user", u.s("username"));
				c.put("date", now());
				c.put("text", value(p, "content_body"));
				d.blogComments.add(c);
				return "0";
			}
			case "uploadPicture": {
				if (file == null || file.length == 0 || d.user(p.get("email")) == null) {
					return "1";
				}
				String ext = fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
				String name = "circle_b" + (Data.maxId(d.blogs) + 1) + ext;
				d.uploads.put(name, file);
				return post(p.get("email"), value(p, "content_body"), "", "/upload/" + name, p);
			}
			default:
				return "1";
			}
		}
	}

	/** 11.4: posts whose text or author's nickname holds the keyword. */
	String search(String keyword, String contentId) {
		List<Row> rows = new ArrayList<Row>();
		for (Row b : d.blogs) {
			if (b.s("text").contains(keyword) || d.nick(b.s("user")).contains(keyword)) {
				rows.add(b);
			}
		}
		return list(rows, contentId);
	}

	private static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private String post(String email, String text, String referId, String media, Map<String, String> p) {
		Row u = d.user(email);
		if (u == null || (text.isEmpty() && media.isEmpty() && referId.isEmpty())) {
			return "1";
		}
		Row b = new Row();
		b.put("id", String.valueOf(Data.maxId(d.blogs) + 1));
		b.put("user", u.s("username"));
		b.put("date", now());
		b.put("source", "android".equals(p.get("term_type")) ? "Android客户端" : "网页");
		b.put("refer_id", referId);
		b.put("media", media);
		b.put("text", text);
		d.blogs.add(b);
		return "0";
	}

	/** Blog-list reply: the total, then 20 posts newest first, older than contentId ("-1" = newest). */
	private String list(List<Row> rows, String contentId) {
		int before = Data.toInt(contentId, -1);
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><dns>");
		x.append(leaf("count", String.valueOf(rows.size()))).append("<blogs>");
		int n = 0;
		for (int k = rows.size() - 1; k >= 0 && n < 20; k--) {
			Row b = rows.get(k);
			if (before > 0 && b.i("id") >= before) {
				continue;
			}
			n++;
			Row u = d.user(b.s("user"));
			Row old = b.s("refer_id").isEmpty() ? null : Data.find(d.blogs, "id", b.s("refer_id"));
			Row o = old == null ? new Row() : old;
			x.append("<blog>").append(leaf("content_id", b.s("id"))).append(leaf("user_name", b.s("user")))
					.append(leaf("nickname", d.nick(b.s("user")))).append(leaf("user_head", d.photo(u)))
					.append(leaf("vip_level", u == null ? "" : u.s("vip_level"))).append(leaf("content_body", b.s("text")))
					.append(leaf("media_body", thumb(b.s("media")))).append(leaf("post_time", b.s("date")))
					.append(leaf("publish_type", b.s("source"))).append(leaf("replytimes", replies(b)))
					.append(leaf("zftimes", reposts(b))).append(leaf("oldcontentid", o.s("id")))
					.append(leaf("oldusername", o.s("user"))).append(leaf("oldnickname", old == null ? "" : d.nick(o.s("user"))))
					.append(leaf("oldContent", o.s("text"))).append(leaf("oldmediabody", thumb(o.s("media"))))
					.append(leaf("oldreplytimes", old == null ? "" : replies(o)))
					.append(leaf("oldzftimes", old == null ? "" : reposts(o))).append("</blog>");
		}
		return x.append("</blogs></dns>").toString();
	}

	private String replies(Row b) {
		int n = 0;
		for (Row c : d.blogComments) {
			if (c.s("blog_id").equals(b.s("id"))) {
				n++;
			}
		}
		return String.valueOf(n);
	}

	private String reposts(Row b) {
		int n = 0;
		for (Row r : d.blogs) {
			if (r.s("refer_id").equals(b.s("id"))) {
				n++;
			}
		}
		return String.valueOf(n);
	}

	/** Posts name the thumbnail: /dir/s_name for the picture /dir/name. */
	private static String thumb(String media) {
		int slash = media.lastIndexOf('/');
		return media.isEmpty() ? "" : media.substring(0, slash + 1) + "s_" + media.substring(slash + 1);
	}

	private static String leaf(String name, String value) {
		return "<" + name + ">" + Xml.esc(value) + "</" + name + ">";
	}
}
