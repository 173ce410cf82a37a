// Stand-in for the portal's push message server (the socket InstantMessage connects to): takes a
// Login frame, answers it, then sends the user every message kept for that user, once (push.tsv
// plus those queued through POST /push/send while the user had no open session; one queued for a
// user already connected reaches the open sessions and is not kept).
// Frame: "Name: value\r\n" lines among Cmd, UID, Pwd, Err, Type, Cnt, Url, then ".\r\n" and one
// extra "\n"; Cnt is the Base64 of the UTF-8 text "<text>###<date>".
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Data.Row;

final class PushServer {

	private final Data d;
	/** Open sessions: [socket, uid, username]. */
	private final List<Object[]> sessions = new ArrayList<Object[]>();

	PushServer(Data d) {
		this.d = d;
	}

	void start(int port) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(StubServer.address()));
		daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = server.accept();
						daemon(new Runnable() {
							public void run() {
								serve(s);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stub-push");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) {
		Object[] session = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			Map<String, String> frame = new LinkedHashMap<String, String>();
			String line;
			while ((line = in.readLine()) != null) {
				if (line.equals(".")) {
					if ("Login".equals(frame.get("Cmd"))) {
						session = login(s, frame.get("UID") == null ? "" : frame.get("UID"));
					}
					frame.clear();
				} else if (line.indexOf(':') > 0) {
					String value = line.substring(line.indexOf(':') + 1);
					frame.put(line.substring(0, line.indexOf(':')).trim(), value.startsWith(" ") ? value.substring(1) : value);
				}
			}
		} catch (IOException e) {
			// the app closed the connection
		} finally {
			synchronized (d) {
				sessions.remove(session);
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** The login name inside a UID "mh<company>_<login><info_id><app_id>". */
	private String loginOf(String uid) {
		String prefix = "mh" + d.portal.get("company_id") + "_", suffix = d.portal.get("info_id") + d.portal.get("app_id");
		String login = uid.startsWith(prefix) ? uid.substring(prefix.length()) : uid;
		return login.endsWith(suffix) && d.user(login) == null ? login.substring(0, login.length() - suffix.length()) : login;
	}

	private Object[] login(Socket s, String uid) throws IOException {
		synchronized (d) {
			Row u = d.user(loginOf(uid));
			send(s, "Login", uid, u == null ? "1" : "0", null, null);
			if (u == null) {
				return null;
			}
			Object[] session = new Object[] { s, uid, u.s("username") };
			sessions.add(session);
			for (Row m : new ArrayList<Row>(d.push)) {
				if (m.s("user").equals(u.s("username"))) {
					send(s, m.s("picture").isEmpty() ? "Message" : "Picture", uid, null, m.s("text") + "###" + m.s("date"), m.s("picture"));
					d.push.remove(m);
				}
			}
			return session;
		}
	}

	/** As at start: the messages of push.tsv kept (those queued since dropped) and no session open (tests start from the data). */
	void restore() throws IOException {
		synchronized (d) {
			d.push.clear();
			d.push.addAll(d.load("push.tsv"));
			for (Object[] session : sessions) {
				((Socket) session[0]).close();
			}
			sessions.clear();
		}
	}

	/** Sends a message to the user's (login name or UID) open sessions, or keeps it for the next login. */
	boolean queue(String who, String text, String picture, String date) {
		synchronized (d) {
			Row u = d.user(who == null ? "" : loginOf(who));
			if (u == null || text == null || text.isEmpty()) {
				return false;
			}
			Row m = new Row();
			m.put("user", u.s("username"));
			m.put("date", date == null || date.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()) : date);
			m.put("picture", picture == null ? "" : picture);
			m.put("text", text);
			boolean delivered = false;
			for (Object[] session : new ArrayList<Object[]>(sessions)) {
				if (session[2].equals(u.s("username"))) {
					try {
						send((Socket) session[0], m.s("picture").isEmpty() ? "Message" : "Picture", (String) session[1], null,
								m.s("text") + "###" + m.s("date"), m.s("picture"));
						delivered = true;
					} catch (IOException e) {
						sessions.remove(session);
					}
				}
			}
			if (!delivered) {
				d.push.add(m);
			}
			return true;
		}
	}

	private static void send(Socket s, String cmd, String uid, String err, String text, String url) throws IOException {
		StringBuilder f = new StringBuilder("Cmd: ").append(cmd).append("\r\nUID: ").append(uid).append("\r\n");
		if (err != null) {
			f.append("Err: ").append(err).append("\r\n");
		}
		if (text != null) {
			f.append("Type: M\r\nCnt: ").append(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))).append("\r\n");
		}
		if (url != null && !url.isEmpty()) {
			f.append("Url: ").append(url).append("\r\n");
		}
		OutputStream out = s.getOutputStream();
		synchronized (s) {
			out.write(f.append(".\r\n\n").toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}
}
