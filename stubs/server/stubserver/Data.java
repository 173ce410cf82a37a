// Stand-in for the portal's servers (their database): the portal's data, read from the plain
// tab-separated files in stubs/server/data at start, and kept in memory with every write made
// through the stand-in for the life of the JVM.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Data {

	/** One record: column name to value; a missing column reads as "". */
	static final class Row extends LinkedHashMap<String, String> {
		String s(String key) {
			String v = get(key);
			return v == null ? "" : v;
		}

		int i(String key) {
			return toInt(s(key), 0);
		}
	}

	final File dir;
	final Map<String, String> portal = new HashMap<String, String>();
	final List<Row> contact, categories, news, ads, companies, companyCategories, productCategories,
			products, opportunities, exhibitions, users, comments, blogs, blogComments, push;
	/** Writes that no reply lists item by item. */
	final List<Row> stats = new ArrayList<Row>(), bookings = new ArrayList<Row>();
	/** Image names the data refers to; the server draws each one as a plain PNG. */
	final Set<String> images = new HashSet<String>();
	/** Files uploaded through the stand-in (head photos, circle pictures), by file name. */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	Data(File dir) throws IOException {
		this.dir = dir;
		for (Row r : load("portal.tsv")) {
			portal.put(r.s("key"), r.s("value"));
		}
		contact = load("contact.tsv");
		categories = load("categories.tsv");
		news = load("news.tsv");
		ads = load("ads.tsv");
		companies = load("companies.tsv");
		companyCategories = load("company_categories.tsv");
		productCategories = load("product_categories.tsv");
		products = load("products.tsv");
		opportunities = load("opportunities.tsv");
		exhibitions = load("exhibitions.tsv");
		users = load("users.tsv");
		comments = load("comments.tsv");
		blogs = load("blogs.tsv");
		blogComments = load("blog_comments.tsv");
		push = load("push.tsv");
		// every image name written anywhere in the data (tables and pages) exists
		Pattern p = Pattern.compile("[A-Za-z0-9_\\-]+\\.png");
		List<File> all = new ArrayList<File>();
		for (File f : dir.listFiles()) {
			all.add(f);
		}
		File[] pages = new File(dir, "files").listFiles();
		if (pages != null) {
			for (File f : pages) {
				all.add(f);
			}
		}
		for (File f : all) {
			if (f.isFile() && (f.getName().endsWith(".tsv") || f.getName().endsWith(".html"))) {
				Matcher m = p.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				while (m.find()) {
					images.add(m.group());
				}
			}
		}
	}

	/** Reads a table: lines starting with # are notes, the first other line names the columns. */
	List<Row> load(String name) throws IOException {
		List<Row> rows = new ArrayList<Row>();
		String[] header = null;
		for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (header == null) {
				header = cells;
				continue;
			}
			Row r = new Row();
			for (int k = 0; k < header.length; k++) {
				r.put(header[k], k < cells.length ? cells[k] : "");
			}
			rows.add(r);
		}
		return rows;
	}

	static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	static Row find(List<Row> rows, String key, String value) {
		for (Row r : rows) {
			if (r.s(key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	static int maxId(List<Row> rows) {
		int max = 0;
		for (Row r : rows) {
			max = Math.max(max, r.i("id"));
		}
		return max;
	}

	/** The user a login name stands for: the username or the mobile, else null. */
	Row user(String login) {
		if (login == null || login.isEmpty()) {
			return null;
		}
		Row r = find(users, "username", login);
		return r != null ? r : find(users, "mobile", login);
	}

	/** Absolute URL of a file the stand-in serves under /files/. */
	static String file(String name) {
		return name.isEmpty() || name.startsWith("http://") ? name : "http://portal-server.example/files/" + name;
	}

	String photo(Row user) {
		return user == null || user.s("photo").isEmpty() ? file(portal.get("default_photo")) : file(user.s("photo"));
	}

	String nick(String login) {
		Row u = user(login);
		return u == null ? login : u.s("nickname");
	}

	String category(String section, String id) {
		for (Row c : categories) {
			if (c.s("section").equals(section) && c.s("id").equals(id)) {
				return c.s("name");
			}
		}
		return "";
	}

	/** Category list of a section; section 6 is the top level of the product tree. */
	List<String[]> sectionCategories(String section) {
		List<String[]> list = new ArrayList<String[]>();
		if ("6".equals(section)) {
			for (Row c : productCategories) {
				if (c.s("parent").isEmpty()) {
					list.add(new String[] { c.s("id"), c.s("name") });
				}
			}
		} else {
			for (Row c : categories) {
				if (c.s("section").equals(section)) {
					list.add(new String[] { c.s("id"), c.s("name") });
				}
			}
		}
		return list;
	}

	String defaultCategory(String section) {
		if ("6".equals(section)) {
			List<String[]> top = sectionCategories("6");
			return top.isEmpty() ? "" : top.get(0)[0];
		}
		for (Row c : categories) {
			if (c.s("section").equals(section) && "yes".equals(c.s("default"))) {
				return c.s("id");
			}
		}
		return "";
	}

	/** True when product category id is cat or lies below it in the tree. */
	boolean inProductCategory(String id, String cat) {
		for (int depth = 0; depth < 10 && !id.isEmpty(); depth++) {
			if (id.equals(cat)) {
				return true;
			}
			Row c = find(productCategories, "id", id);
			id = c == null ? "" : c.s("parent");
		}
		return false;
	}
}
