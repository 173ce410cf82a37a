// Stand-in for the portal's servers: the XML API behind mainurl3/mainurl4/loginurl/upgradeurl
// (one <dns><mode>…</mode>…</dns> POST per request), each reply computed from the data and the
// request, and the content pages that replies point to.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import stubserver.Data.Row;

final class PortalApi {

	private final Data d;
	private final CircleApi circle;

	PortalApi(Data d, CircleApi circle) {
		this.d = d;
		this.circle = circle;
		for (int k = 0; k < d.comments.size(); k++) {
			d.comments.get(k).put("id", String.valueOf(k + 1));
		}
	}

	String handle(String body) {
		synchronized (d) {
			String mode = Xml.f(body, "mode");
			String sec = Xml.f(body, "section_id");
			switch (mode) {
			case "portal1.2":
				return sec.equals("1") ? news(body, true) : sec.equals("3") ? opportunities(body) : yellow(body, true);
			case "portal1.3":
				return sec.equals("1") ? news(body, false) : sec.equals("3") ? opportunities(body) : yellow(body, false);
			case "portal1.4":
				return sec.equals("1") ? news(body, false) : sec.equals("3") ? opportunities(body) : search(body);
			case "portal1.5": return comment(body);
			case "portal1.7": return enterprise(body);
			case "portal1.8": return enterpriseProducts(body);
			case "portal2.0": return myComments(body);
			case "portal2.3": return searchCategories();
			case "portal2.4": return productCategories(body);
			case "portal2.5": return categoryProducts(body);
			case "portal2.6": return about();
			case "portal2.7": return thread(body);
			case "portal2.8": return stats(body);
			case "portal2.9": return nearby(body);
			case "portal2.10": return enterpriseCategories(body);
			case "portal2.11": return book(body);
			case "2.3": return register(body);
			case "2.4": return login(body);
			case "9.1": return update(body);
			case "11.1": return profile(body);
			case "11.2": return saveProfile(body);
			case "11.4": return circle.search(Xml.f(body, "keyword"), Xml.f(body, "content_id"));
			default: return new Xml().leaf("result", "no").leaf("msg", "unknown mode " + mode).end();
			}
		}
	}

	// ---------------------------------------------------------------- lists and paging

	private static boolean all(String category) {
		return category.isEmpty() || category.equals("-1");
	}

	private static boolean has(String text, String keyword) {
		return keyword.isEmpty() || text.contains(keyword);
	}

	/** Writes page_flag and page_num and returns the rows of that page (page "" = 1, 20 a page). */
	private static List<Row> page(Xml x, List<Row> rows, String pageNum, String count) {
		int size = Data.toInt(count, 20);
		if (size <= 0) {
			size = 20;
		}
		int p = Math.max(1, Data.toInt(pageNum, 1));
		boolean more = p * size < rows.size(), back = p > 1;
		x.leaf("page_flag", back && more ? "up/down" : more ? "down" : back ? "up" : "");
		x.leaf("page_num", p);
		int from = Math.min((p - 1) * size, rows.size());
		return rows.subList(from, Math.min(from + size, rows.size()));
	}

	/** Newest first: by the date column (yyyy-MM-dd…), then by id. */
	private static List<Row> newest(List<Row> rows, final boolean newerIdFirst) {
		List<Row> sorted = new ArrayList<Row>(rows);
		Collections.sort(sorted, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				int c = b.s("date").compareTo(a.s("date"));
				return c != 0 ? c : newerIdFirst ? b.i("id") - a.i("id") : a.i("id") - b.i("id");
			}
		});
		return sorted;
	}

	/** A date typed on the app's wheels (yyyy-M-d) as yyyy-MM-dd; "" when it is not a date. */
	private static String day(String s) {
		String[] p = s.trim().split("-");
		if (p.length != 3) {
			return "";
		}
		int y = Data.toInt(p[0], -1), m = Data.toInt(p[1], -1), dd = Data.toInt(p[2], -1);
		return y < 0 || m < 1 || m > 12 || dd < 1 || dd > 31 ? "" : String.format("%04d-%02d-%02d", y, m, dd);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private void categoryList(Xml x, String section) {
		x.open("categoryList");
		for (String[] c : d.sectionCategories(section)) {
			x.open("category").leaf("category_id", c[0]).leaf("category_name", c[1]).close("category");
		}
		x.close("categoryList");
	}

	// ---------------------------------------------------------------- section 1: news

	private String news(String body, boolean home) {
		Xml x = new Xml();
		if (home) {
			x.leaf("defaultIndex", d.defaultCategory("1"));
			categoryList(x, "1");
		}
		x.open("advisementList");
		for (Row a : d.ads) {
			x.open("enterprise").leaf("name", a.s("name")).leaf("enter_id", a.s("enter_id"))
					.leaf("adviseUrl", Data.file(a.s("img"))).leaf("adviseTitle", a.s("title"))
					.leaf("IsVip", a.s("vip")).leaf("webUrl", a.s("web_url")).close("enterprise");
		}
		x.close("advisementList");
		// the home page lists every category; later pages name theirs ("-1" = all)
		String cat = home ? "" : Xml.f(body, "category_id");
		String kw = Xml.f(body, "keywords"), date = day(Xml.f(body, "date"));
		List<Row> rows = new ArrayList<Row>();
		for (Row n : newest(d.news, false)) {
			if ((all(cat) || n.s("category").equals(cat)) && (has(n.s("title"), kw) || has(n.s("summary"), kw))
					&& (date.isEmpty() || n.s("date").equals(date))) {
				rows.add(n);
			}
		}
		List<Row> shown = page(x, rows, home ? "1" : Xml.f(body, "page_num"), Xml.f(body, "count"));
		x.open("info_list");
		for (Row n : shown) {
			information(x, n);
		}
		return x.close("info_list").end();
	}

	private void information(Xml x, Row n) {
		x.open("Information").leaf("id", n.s("id")).leaf("title", n.s("title")).leaf("content", n.s("summary"))
				.leaf("img_url", Data.file(n.s("img"))).leaf("content_url", contentUrl("1", n.s("id")))
				.leaf("comment_url", commentUrl("1", n.s("id"))).close("Information");
	}

	static String contentUrl(String section, String id) {
		String page = section.equals("1") ? "news_" : section.equals("3") ? "opp_" : section.equals("4") ? "exh_" : "company_";
		return Data.file(page + id + ".html?id=" + id);
	}

	static String commentUrl(String section, String id) {
		return Data.file("comments_" + section + "_" + id + ".html?section=" + section + "&id=" + id);
	}

	// ---------------------------------------------------------------- sections 2, 4, 6

	private List<Row> companies(String cat, String kw, boolean vipOnly) {
		List<Row> rows = new ArrayList<Row>();
		for (Row c : d.companies) {
			if ((all(cat) || c.s("category").equals(cat)) && (has(c.s("name"), kw) || has(c.s("intro"), kw))
					&& (!vipOnly || "yes".equals(c.s("vip")))) {
				rows.add(c);
			}
		}
		return rows;
	}

	/** Exhibitions of a category and keyword that overlap the dates from..to (either may be ""). */
	private List<Row> exhibitions(String cat, String kw, String from, String to) {
		List<Row> rows = new ArrayList<Row>();
		for (Row e : d.exhibitions) {
			if ((all(cat) || e.s("category").equals(cat)) && has(e.s("title"), kw)
					&& (from.isEmpty() || e.s("end").compareTo(from) >= 0) && (to.isEmpty() || e.s("begin").compareTo(to) <= 0)) {
				rows.add(e);
			}
		}
		Collections.sort(rows, new Comparator<Row>() {
			public int compare(Row a, Row b) {
				return b.s("begin").compareTo(a.s("begin"));
			}
		});
		return rows;
	}

	private void enterprise(Xml x, Row c, boolean position) {
		x.open("enterprise").leaf("id", c.s("id")).leaf("name", c.s("name")).leaf("img_url", Data.file(c.s("logo")))
				.leaf("intro", c.s("intro")).leaf("IsVip", c.s("vip"));
		if (position) {
			x.leaf("lng", c.s("lng")).leaf("lat", c.s("lat"));
		}
		x.close("enterprise");
	}

	private void exhibition(Xml x, Row e) {
		x.open("exhibition").leaf("id", e.s("id")).leaf("title", e.s("title")).leaf("date", e.s("begin") + " 至 " + e.s("end"))
				.leaf("content_url", contentUrl("4", e.s("id"))).leaf("comment_url", commentUrl("4", e.s("id")))
				.close("exhibition");
	}

	private void product(Xml x, Row p) {
		x.open("Product").leaf("id", p.s("id")).leaf("name", p.s("name")).leaf("price", p.s("price"))
				.leaf("img_url", Data.file(p.s("img"))).leaf("intro", p.s("intro")).leaf("remark", p.s("remark"))
				.leaf("enterpriseName", companyName(p.s("enterprise_id"))).leaf("IsVip", p.s("vip")).close("Product");
	}

	private String companyName(String id) {
		Row c = Data.find(d.companies, "id", id);
		return c == null ? "" : c.s("name");
	}

	/** portal1.2 / portal1.3 of sections 2 and 4: the home page is page 1 of the default category. */
	private String yellow(String body, boolean home) {
		String sec = Xml.f(body, "section_id");
		Xml x = new Xml();
		String cat = home ? d.defaultCategory(sec) : Xml.f(body, "category_id");
		if (home) {
			x.leaf("defaultIndex", cat);
			categoryList(x, sec);
		}
		boolean s2 = sec.equals("2");
		List<Row> shown = page(x, s2 ? companies(cat, "", false) : exhibitions(cat, "", "", ""),
				home ? "1" : Xml.f(body, "page_num"), Xml.f(body, "count"));
		x.open("enterprisePage_list");
		if (s2) {
			for (Row c : shown) {
				enterprise(x, c, false);
			}
		}
		x.close("enterprisePage_list").open("exhibition_list");
		if (!s2) {
			for (Row e : shown) {
				exhibition(x, e);
			}
		}
		return x.close("exhibition_list").end();
	}

	/** portal1.4 of sections 2, 4 and 6. */
	private String search(String body) {
		String sec = Xml.f(body, "section_id"), cat = Xml.f(body, "category_id"), kw = Xml.f(body, "keywords");
		boolean vip = "yes".equals(Xml.f(body, "onlyVip"));
		List<Row> rows;
		if (sec.equals("2")) {
			rows = companies(cat, kw, vip);
		} else if (sec.equals("4")) {
			rows = exhibitions(cat, kw, day(Xml.f(body, "beginDate")), day(Xml.f(body, "endDate")));
		} else {
			rows = new ArrayList<Row>();
			for (Row p : d.products) {
				if ((all(cat) || d.inProductCategory(p.s("prod_cate"), cat)) && (has(p.s("name"), kw) || has(p.s("intro"), kw))
						&& (!vip || "yes".equals(p.s("vip")))) {
					rows.add(p);
				}
			}
		}
		Xml x = new Xml();
		List<Row> shown = page(x, rows, Xml.f(body, "page_num"), Xml.f(body, "count"));
		// only the section's own list: the app tells a next page's section by which list it holds
		String list = sec.equals("2") ? "enterprisePage_list" : sec.equals("4") ? "exhibition_list" : "product_list";
		x.open(list);
		for (Row r : shown) {
			if (sec.equals("2")) {
				enterprise(x, r, false);
			} else if (sec.equals("4")) {
				exhibition(x, r);
			} else {
				product(x, r);
			}
		}
		return x.close(list).end();
	}

	// ---------------------------------------------------------------- section 3

	/** portal1.2/1.3/1.4 of section 3: category ("" = all), keyword and onlyVip (1.4). */
	private String opportunities(String body) {
		String cat = Xml.f(body, "category_id"), kw = Xml.f(body, "keywords");
		boolean vip = "yes".equals(Xml.f(body, "onlyVip"));
		List<Row> rows = new ArrayList<Row>();
		for (Row o : newest(d.opportunities, false)) {
			if ((all(cat) || o.s("category").equals(cat)) && has(o.s("content"), kw) && (!vip || "yes".equals(o.s("vip")))) {
				rows.add(o);
			}
		}
		Xml x = new Xml().leaf("defaultIndex", d.defaultCategory("3"));
		List<Row> shown = page(x, rows, Xml.f(body, "page_num"), Xml.f(body, "count"));
		x.open("gongqiu_list");
		for (Row o : shown) {
			x.open("gongqiu").leaf("id", o.s("id")).leaf("content", o.s("content")).leaf("belong_id", o.s("belong"))
					.leaf("company", companyName(o.s("enterprise_id"))).leaf("img_url", Data.file(o.s("img")))
					.leaf("content_url", contentUrl("3", o.s("id"))).leaf("comment_url", commentUrl("3", o.s("id")))
					.leaf("IsVip", o.s("vip")).close("gongqiu");
		}
		return x.close("gongqiu_list").end();
	}

	// ---------------------------------------------------------------- companies and products

	private String enterprise(String body) {
		Row c = Data.find(d.companies, "id", Xml.f(body, "enterprise_id"));
		if (c == null) {
			c = new Row();
		}
		return new Xml().leaf("enterName", c.s("name")).leaf("category", d.category("2", c.s("category")))
				.leaf("telephone", c.s("tel")).leaf("address", c.s("address")).leaf("img_url", Data.file(c.s("logo")))
				.leaf("content", c.s("content")).leaf("lng", c.s("lng")).leaf("lat", c.s("lat"))
				.leaf("is_cate", c.s("is_cate").isEmpty() ? "no" : c.s("is_cate")).end();
	}

	private String enterpriseProducts(String body) {
		String ent = Xml.f(body, "enterprise_id"), cat = Xml.f(body, "category_id");
		List<Row> rows = new ArrayList<Row>();
		for (Row p : d.products) {
			if (p.s("enterprise_id").equals(ent) && (all(cat) || p.s("ent_cate").equals(cat))) {
				rows.add(p);
			}
		}
		Xml x = new Xml();
		List<Row> shown = page(x, rows, Xml.f(body, "page_num"), Xml.f(body, "count"));
		x.open("product_list");
		for (Row p : shown) {
			x.open("product").leaf("product_id", p.s("id")).leaf("product_name", p.s("name"))
					.leaf("product_pic", Data.file(p.s("img"))).leaf("product_intro", p.s("intro"))
					.leaf("product_remark", p.s("remark")).leaf("product_price", p.s("price")).close("product");
		}
		return x.close("product_list").end();
	}

	private String enterpriseCategories(String body) {
		String ent = Xml.f(body, "enterprise_id");
		Xml x = new Xml().open("category_list");
		for (Row c : d.companyCategories) {
			if (c.s("enterprise_id").equals(ent)) {
				x.open("proCategory").leaf("categoryId", c.s("cate_id")).leaf("categoryName", c.s("cate_name")).close("proCategory");
			}
		}
		return x.close("category_list").leaf("app_name", d.portal.get("app_name"))
				.leaf("soft_download_url", d.portal.get("soft_download_url")).end();
	}

	private String productCategories(String body) {
		String parent = Xml.f(body, "categoryId");
		if (parent.equals("0") || parent.equals("-1")) {
			parent = "";
		}
		Xml x = new Xml().open("category_list");
		for (Row c : d.productCategories) {
			if (c.s("parent").equals(parent)) {
				boolean sub = Data.find(d.productCategories, "parent", c.s("id")) != null;
				x.open("proCategory").leaf("categoryId", c.s("id")).leaf("categoryName", c.s("name"))
						.leaf("sub_section", sub ? "yes" : "no").close("proCategory");
			}
		}
		return x.close("category_list").end();
	}

	private String categoryProducts(String body) {
		String cat = Xml.f(body, "categoryId");
		List<Row> rows = new ArrayList<Row>();
		for (Row p : d.products) {
			if (d.inProductCategory(p.s("prod_cate"), cat)) {
				rows.add(p);
			}
		}
		Xml x = new Xml();
		List<Row> shown = page(x, rows, Xml.f(body, "page_num"), Xml.f(body, "count"));
		x.open("product_list");
		for (Row p : shown) {
			product(x, p);
		}
		return x.close("product_list").end();
	}

	/** portal2.9: companies within distance km of lat/lng (haversine), nearest first. */
	private String nearby(String body) {
		Xml x = new Xml().open("enterprisePage_list");
		double lat, lng, km;
		try {
			lat = Double.parseDouble(Xml.f(body, "lat"));
			lng = Double.parseDouble(Xml.f(body, "lng"));
		} catch (NumberFormatException e) {
			return x.close("enterprisePage_list").end();
		}
		try {
			km = Double.parseDouble(Xml.f(body, "distance"));
		} catch (NumberFormatException e) {
			km = 300;
		}
		String type = Xml.f(body, "enter_type");
		List<Row> rows = new ArrayList<Row>();
		final List<Double> dist = new ArrayList<Double>();
		for (Row c : d.companies) {
			double k = haversine(lat, lng, Double.parseDouble(c.s("lat")), Double.parseDouble(c.s("lng")));
			if (k <= km && (all(type) || c.s("category").equals(type))) {
				int at = 0;
				while (at < dist.size() && dist.get(at) <= k) {
					at++;
				}
				rows.add(at, c);
				dist.add(at, k);
			}
		}
		for (Row c : rows) {
			enterprise(x, c, true);
		}
		return x.close("enterprisePage_list").end();
	}

	static double haversine(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private String book(String body) {
		Row p = Data.find(d.products, "id", Xml.f(body, "product_id"));
		String user = Xml.f(body, "user_name");
		int sum = Data.toInt(Xml.f(body, "product_sum"), 0);
		Xml x = new Xml();
		if (p == null) {
			return x.leaf("result", "no").leaf("msg", "产品不存在").end();
		}
		if (sum <= 0) {
			return x.leaf("result", "no").leaf("msg", "请填写正确的预订数量").end();
		}
		Row b = new Row();
		b.put("product_id", p.s("id"));
		b.put("user_name", user);
		b.put("product_sum", String.valueOf(sum));
		b.put("remark", Xml.f(body, "remark"));
		b.put("date", now());
		d.bookings.add(b);
		int total = 0;
		for (Row r : d.bookings) {
			if (r.s("product_id").equals(p.s("id")) && r.s("user_name").equals(user)) {
				total += r.i("product_sum");
			}
		}
		return x.leaf("result", "yes").leaf("msg", "预订成功：" + p.s("name") + " " + sum + "件，您共预订" + total + "件").end();
	}

	// ---------------------------------------------------------------- portal, search, stats

	private String searchCategories() {
		Xml x = new Xml();
		for (String sec : new String[] { "1", "2", "3", "4", "6" }) {
			x.open("section_cate").leaf("section_id", sec).leaf("defaultIndex", d.defaultCategory(sec));
			categoryList(x, sec);
			x.close("section_cate");
		}
		return x.end();
	}

	private String about() {
		Xml x = new Xml().leaf("logo_url", d.portal.get("logo_url")).open("contact_info_list");
		for (Row c : d.contact) {
			x.open("contact_info").leaf("name", c.s("name")).leaf("value", c.s("value")).close("contact_info");
		}
		return x.close("contact_info_list").end();
	}

	private String stats(String body) {
		Row s = new Row();
		for (String k : new String[] { "is_first", "mobile_os", "mobile_num", "mobile_model" }) {
			s.put(k, Xml.f(body, k));
		}
		s.put("date", now());
		d.stats.add(s);
		return new Xml().leaf("result", "yes").leaf("msg", "已记录，共" + d.stats.size() + "次启动").end();
	}

	private String update(String body) {
		int have = Data.toInt(Xml.f(body, "version"), 0), latest = Data.toInt(d.portal.get("version_code"), 0);
		if (have < latest) {
			return new Xml().leaf("update", "yes").leaf("describe", d.portal.get("version_describe"))
					.leaf("url", d.portal.get("version_url")).end();
		}
		return new Xml().leaf("update", "no").leaf("describe", "已是最新版本").leaf("url", "").end();
	}

	// ---------------------------------------------------------------- comments

	/** The item a comment is on: title, and whether it exists. */
	private String itemTitle(String section, String id) {
		Row r;
		switch (section) {
		case "1": r = Data.find(d.news, "id", id); return r == null ? null : r.s("title");
		case "2": r = Data.find(d.companies, "id", id); return r == null ? null : r.s("name");
		case "3": r = Data.find(d.opportunities, "id", id); return r == null ? null : r.s("content");
		case "4": r = Data.find(d.exhibitions, "id", id); return r == null ? null : r.s("title");
		default: return null;
		}
	}

	private boolean sameUser(String a, String b) {
		Row ua = d.user(a), ub = d.user(b);
		return ua != null ? ua == ub : a.equals(b);
	}

	private String comment(String body) {
		String sec = Xml.f(body, "section_id"), id = Xml.f(body, "id"), user = Xml.f(body, "mobile_num");
		String text = Xml.f(body, "content");
		Xml x = new Xml();
		if (user.isEmpty()) {
			return x.leaf("result", "no").leaf("msg", "请先登录").end();
		}
		if (text.isEmpty()) {
			return x.leaf("result", "no").leaf("msg", "评论内容不能为空").end();
		}
		if (itemTitle(sec, id) == null) {
			return x.leaf("result", "no").leaf("msg", "评论的内容不存在").end();
		}
		Row c = new Row();
		c.put("id", String.valueOf(Data.maxId(d.comments) + 1));
		c.put("section", sec);
		c.put("item_id", id);
		Row u = d.user(user);
		c.put("user", u == null ? user : u.s("username"));
		c.put("date", now());
		c.put("text", text);
		d.comments.add(c);
		return x.leaf("result", "yes").leaf("msg", "评论成功").end();
	}

	private String thread(String body) {
		String sec = Xml.f(body, "section_id"), id = Xml.f(body, "param_id");
		List<Row> rows = new ArrayList<Row>();
		for (Row c : newest(d.comments, true)) {
			if (c.s("section").equals(sec) && c.s("item_id").equals(id)) {
				rows.add(c);
			}
		}
		Xml x = new Xml();
		List<Row> shown = page(x, rows, Xml.f(body, "page_num"), "");
		x.open("evaluation_list");
		for (Row c : shown) {
			x.open("evaluation").leaf("comment_id", c.s("id")).leaf("user_id", c.s("user"))
					.leaf("user_name", d.nick(c.s("user"))).leaf("pub_date", c.s("date"))
					.leaf("pub_content", c.s("text")).close("evaluation");
		}
		return x.close("evaluation_list").end();
	}

	private String myComments(String body) {
		String user = Xml.f(body, "mobile_num");
		List<Row> rows = new ArrayList<Row>();
		for (Row c : newest(d.comments, true)) {
			if (!user.isEmpty() && sameUser(user, c.s("user"))) {
				rows.add(c);
			}
		}
		Xml x = new Xml();
		List<Row> shown = page(x, rows, Xml.f(body, "page_num"), Xml.f(body, "count"));
		x.open("evaluation_list");
		for (Row c : shown) {
			String sec = c.s("section"), id = c.s("item_id");
			String title = itemTitle(sec, id);
			x.open("evaluation").leaf("pub_date", c.s("date")).leaf("pub_content", c.s("text"))
					.leaf("com_title", title == null ? "" : title).leaf("section_id", sec).leaf("id", id)
					.leaf("content_url", contentUrl(sec, id)).leaf("comment_url", commentUrl(sec, id)).close("evaluation");
		}
		return x.close("evaluation_list").end();
	}

	// ---------------------------------------------------------------- users and profiles

	private String register(String body) {
		String name = Xml.f(body, "tel"), mobile = Xml.f(body, "mobile"), pass = Xml.f(body, "password");
		if (name.isEmpty() || mobile.isEmpty() || pass.isEmpty()) {
			return new Xml().leaf("result", "false").end();
		}
		if (d.user(name) != null || d.user(mobile) != null) {
			return new Xml().leaf("result", "no").end();
		}
		Row u = new Row();
		u.put("username", name);
		u.put("mobile", mobile);
		u.put("password_md5", pass.toLowerCase());
		u.put("nickname", name);
		u.put("cate_id", d.defaultCategory("2"));
		d.users.add(u);
		return new Xml().leaf("result", "true").end();
	}

	/** "true"; "1" no such user; "2" no password; "3" wrong password; "false" no login name. */
	private String login(String body) {
		String name = Xml.f(body, "tel"), pass = Xml.f(body, "password");
		Row u = d.user(name);
		String r = name.isEmpty() ? "false" : u == null ? "1" : pass.isEmpty() ? "2"
				: !u.s("password_md5").equalsIgnoreCase(pass) ? "3" : "true";
		return new Xml().leaf("result", r).end();
	}

	private String profile(String body) {
		Row u = d.user(Xml.f(body, "user_id"));
		Row p = u == null ? new Row() : u;
		Xml x = new Xml().leaf("photo", d.photo(u)).leaf("phone", p.s("mobile")).leaf("nick_name", p.s("nickname"))
				.leaf("tel", p.s("tel")).leaf("email", p.s("email")).leaf("sex", p.s("sex")).leaf("selected", p.s("cate_id"))
				.open("entercate_list").leaf("defaultIndex", d.defaultCategory("2"));
		for (String[] c : d.sectionCategories("2")) {
			x.open("category").leaf("cate_id", c[0]).leaf("cate_name", c[1]).close("category");
		}
		return x.close("entercate_list").end();
	}

	private String saveProfile(String body) {
		Row u = d.user(Xml.f(body, "user_id"));
		if (u == null) {
			return new Xml().leaf("result", "false").leaf("msg", "用户不存在").end();
		}
		u.put("nickname", Xml.f(body, "nick_name"));
		u.put("sex", Xml.f(body, "sex"));
		u.put("tel", Xml.f(body, "tel"));
		u.put("email", Xml.f(body, "email"));
		u.put("cate_id", Xml.f(body, "cate_id"));
		return new Xml().leaf("result", "true").leaf("msg", "保存成功").end();
	}

	/** 11.3: the uploaded head photo becomes the user's photo. */
	String savePhoto(String login, String fileName, byte[] bytes) {
		synchronized (d) {
			Row u = d.user(login);
			if (u == null || bytes == null || bytes.length == 0) {
				return "1";
			}
			String ext = fileName != null && fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
			String name = "head_" + u.s("username") + "_" + (d.uploads.size() + 1) + ext;
			d.uploads.put(name, bytes);
			u.put("photo", name);
			return "0";
		}
	}

	// ---------------------------------------------------------------- content pages

	/** The HTML page of a file name such as news_3.html, or null. */
	String page(String name) {
		synchronized (d) {
			String[] p = name.replace(".html", "").split("_");
			if (p.length < 2 || !name.endsWith(".html")) {
				return null;
			}
			String id = p[p.length - 1];
			Row r;
			StringBuilder h = new StringBuilder();
			switch (p[0]) {
			case "news":
				r = Data.find(d.news, "id", id);
				if (r == null) return null;
				h.append("<h3>").append(Xml.esc(r.s("title"))).append("</h3><p>").append(r.s("date")).append("</p>");
				picture(h, r.s("img"), id);
				h.append("<p>").append(Xml.esc(r.s("body"))).append("</p>");
				return html(r.s("title"), h, true);
			case "exh":
				r = Data.find(d.exhibitions, "id", id);
				if (r == null) return null;
				h.append("<h3>").append(Xml.esc(r.s("title"))).append("</h3><p>").append(r.s("begin")).append(" 至 ")
						.append(r.s("end")).append("，").append(Xml.esc(r.s("place"))).append("</p>");
				picture(h, r.s("img"), id);
				h.append("<p>").append(Xml.esc(r.s("body"))).append("</p>");
				return html(r.s("title"), h, true);
			case "opp":
				r = Data.find(d.opportunities, "id", id);
				if (r == null) return null;
				String ent = r.s("enterprise_id");
				h.append("<h3>").append(Xml.esc(r.s("content"))).append("</h3><p>").append(r.s("date")).append("</p><p>")
						.append(Xml.esc(r.s("body"))).append("</p><p>联系企业：<a id=\"company\" href=\"")
						.append(Data.file("company_" + ent + ".html?id=" + ent + "&amp;from=opp")).append("\">")
						.append(Xml.esc(companyName(ent))).append("</a></p>");
				return html(r.s("content"), h, false);
			case "company":
				r = Data.find(d.companies, "id", id);
				if (r == null) return null;
				h.append("<h3>").append(Xml.esc(r.s("name"))).append("</h3><p>").append(Xml.esc(r.s("content")))
						.append("</p><p>").append(Xml.esc(r.s("tel"))).append("，").append(Xml.esc(r.s("address"))).append("</p>");
				return html(r.s("name"), h, false);
			case "comments":
				if (p.length != 3 || itemTitle(p[1], id) == null) return null;
				h.append("<h3>").append(Xml.esc(itemTitle(p[1], id))).append("</h3><ul>");
				for (Row c : newest(d.comments, true)) {
					if (c.s("section").equals(p[1]) && c.s("item_id").equals(id)) {
						h.append("<li>").append(Xml.esc(d.nick(c.s("user")))).append("：").append(Xml.esc(c.s("text")))
								.append("（").append(c.s("date")).append("）</li>");
					}
				}
				return html("评论", h.append("</ul>"), false);
			default:
				return null;
			}
		}
	}

	/** The item's picture; a tap asks the app to show it large (showImg.clickMethod). */
	private static void picture(StringBuilder h, String img, String id) {
		if (img.isEmpty()) {
			return;
		}
		String big = Data.file(img) + "?v=!img/" + img.replace(".png", "") + "?id=" + id;
		h.append("<p><img id=\"pic\" src=\"").append(Data.file(img)).append("\" onclick=\"showImg.clickMethod('")
				.append(big).append("')\"></p>");
	}

	private static String html(String title, StringBuilder body, boolean fullScreen) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Xml.esc(title) + "</title></head><body>"
				+ body + (fullScreen ? "<p><a id=\"full\" href=\"javascript:fullScreen.clickMethod()\">全屏</a></p>" : "")
				+ "</body></html>";
	}
}
