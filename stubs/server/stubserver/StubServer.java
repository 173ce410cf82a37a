// Stand-in for the portal's servers: one program on 127.0.0.1:80 (the host names of stubs/hosts
// all lead here) for the portal XML API, the head photo upload, the circle's form API and its
// attachments, the static files and pages, and POST /push/send; plus the push server on
// 127.0.0.1:9088. Data comes from stubs/server/data (system property stubserver.data).
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {

	private static Data data;
	private static PortalApi portal;
	private static CircleApi circle;
	private static PushServer push;
	private static final Map<String, byte[]> drawn = new HashMap<String, byte[]>();

	private StubServer() {
	}

	/**
	 * Starts the servers once per JVM (later calls, from any class loader, return at once). Data
	 * is read from the folder named by the system property stubserver.data, by default
	 * stubs/server/data under the working directory.
	 */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty("stubserver.running") != null) {
				return;
			}
			System.setProperty("java.awt.headless", "true");
			try {
				data = new Data(new File(System.getProperty("stubserver.data", "stubs/server/data")));
				circle = new CircleApi(data);
				portal = new PortalApi(data, circle);
				push = new PushServer(data);
				HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address()), 80), 50);
				http.createContext("/", StubServer::handle);
				ExecutorService pool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-http");
					t.setDaemon(true);
					return t;
				});
				http.setExecutor(pool);
				http.start();
				push.start(9088);
			} catch (java.net.BindException e) {
				// port 80 taken: fine when it is this stand-in, run by another class loader or process
				if (!answering()) {
					throw new IllegalStateException("stand-in server: port 80 is in use by something else", e);
				}
			} catch (IOException e) {
				throw new IllegalStateException("stand-in server: " + e, e);
			}
			System.setProperty("stubserver.running", "true");
		}
	}

	/** The push server as at start, its kept messages those of push.tsv and no session open: each test starts from the data. */
	public static void restorePush() throws IOException {
		push.restore();
	}

	private static boolean answering() {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://" + address() + "/files/site.html").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(2000);
			return c.getResponseCode() == 200;
		} catch (IOException e) {
			return false;
		}
	}

	/** The loopback address the servers listen on: system property stub.address, by default 127.0.0.1. */
	static String address() {
		return System.getProperty("stub.address", "127.0.0.1");
	}

	public static void main(String[] args) throws InterruptedException {
		if (args.length > 0) {
			System.setProperty("stubserver.data", args[0]);
		}
		start();
		System.out.println("stand-in servers: http://127.0.0.1:80 and push 127.0.0.1:9088 (Ctrl-C stops)");
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.endsWith("/interface")) {
				reply(ex, 200, "text/xml; charset=UTF-8", portal.handle(new String(body, StandardCharsets.UTF_8)));
			} else if (path.equals("/blog/photo")) {
				Map<String, Object[]> parts = multipart(type, body);
				Object[] file = parts.get("pushmessage");
				reply(ex, 200, "text/plain; charset=UTF-8", portal.savePhoto(q.get("userId"),
						file == null ? null : (String) file[0], file == null ? null : (byte[]) file[1]));
			} else if (path.equals("/easytalk/index.php")) {
				String action = q.containsKey("s") ? q.get("s").substring(q.get("s").lastIndexOf('/') + 1) : "";
				Object[] file = null;
				if (type != null && type.startsWith("multipart/")) {
					for (Map.Entry<String, Object[]> e : multipart(type, body).entrySet()) {
						if (e.getValue()[0] != null) {
							file = e.getValue();
						} else {
							q.put(e.getKey(), new String((byte[]) e.getValue()[1], StandardCharsets.UTF_8));
						}
					}
				} else {
					q.putAll(form(new String(body, StandardCharsets.UTF_8)));
				}
				reply(ex, 200, "text/xml; charset=UTF-8", circle.handle(action, q, file == null ? null : (String) file[0],
						file == null ? null : (byte[]) file[1]));
			} else if (path.equals("/push/send")) {
				q.putAll(form(new String(body, StandardCharsets.UTF_8)));
				boolean ok = push.queue(q.get("uid"), q.get("text"), q.get("url"), q.get("date"));
				reply(ex, ok ? 200 : 404, "text/plain; charset=UTF-8", ok ? "0" : "no such user or no text");
			} else if (path.startsWith("/files/") || path.startsWith("/easytalk/Public/attachments/") || path.equals("/landing.html")) {
				byte[] file = file(name);
				if (file == null) {
					reply(ex, 404, "text/plain; charset=UTF-8", "not found: " + name);
				} else {
					String ct = name.endsWith(".html") ? "text/html; charset=UTF-8" : name.endsWith(".png") ? "image/png"
							: name.endsWith(".jpg") ? "image/jpeg" : "application/vnd.android.package-archive";
					reply(ex, 200, ct, file);
				}
			} else {
				reply(ex, 404, "text/plain; charset=UTF-8", "not found: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=UTF-8", "stand-in failure: " + e);
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** A served file: a page in data/files, an uploaded file, a generated content page or image. */
	private static byte[] file(String name) throws IOException {
		File f = new File(data.dir, "files/" + name);
		if (!name.isEmpty() && f.isFile()) {
			return Files.readAllBytes(f.toPath());
		}
		synchronized (data) {
			if (data.uploads.containsKey(name)) {
				return data.uploads.get(name);
			}
			String page = portal.page(name);
			if (page != null) {
				return page.getBytes(StandardCharsets.UTF_8);
			}
			if (drawn.containsKey(name)) {
				return drawn.get(name);
			}
			byte[] img = null;
			if (data.images.contains(name) || (name.contains("original") && data.images.contains(name.replace("original", "small")))) {
				img = draw(name, 120, 90);
			} else if (name.startsWith("s_") && data.images.contains(name.substring(2))) {
				img = draw(name.substring(2), 66, 50);
			} else if (name.startsWith("s_") && data.uploads.containsKey(name.substring(2))) {
				img = thumbnail(data.uploads.get(name.substring(2)));
			}
			if (img != null) {
				drawn.put(name, img);
			}
			return img;
		}
	}

	/** A plain PNG in one colour taken from the image's name. */
	private static byte[] draw(String name, int w, int h) throws IOException {
		byte[] md5;
		try {
			md5 = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(md5[0] & 0xff, md5[1] & 0xff, md5[2] & 0xff));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** An uploaded picture scaled to 66 pixels wide (the picture itself if it cannot be read). */
	private static byte[] thumbnail(byte[] bytes) throws IOException {
		BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
		if (src == null) {
			return bytes;
		}
		int h = Math.max(1, src.getHeight() * 66 / src.getWidth());
		BufferedImage img = new BufferedImage(66, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.drawImage(src, 0, 0, 66, h, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Fields of a query string or form body (UTF-8). */
	private static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null || s.isEmpty()) {
			return map;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
				map.put(k, v);
			}
		}
		return map;
	}

	/** Parts of a multipart/form-data body: name to {file name or null, bytes}. */
	private static Map<String, Object[]> multipart(String type, byte[] body) {
		Map<String, Object[]> parts = new HashMap<String, Object[]>();
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return parts;
		}
		byte[] delim = ("--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			int next = indexOf(body, delim, start);
			if (next < 0 || body.length < start + 2 || (body[start] == '-' && body[start + 1] == '-')) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int end = next - 2 >= headEnd + 4 ? next - 2 : next; // the \r\n before the delimiter
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
			String name = attr(head, "name"), file = attr(head, "filename");
			if (name != null) {
				parts.put(name, new Object[] { file, content });
			}
			at = next;
		}
		return parts;
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 4;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
