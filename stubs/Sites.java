// Stand-in for the sites under test, not the real sites: the IRIS portal (http, id.sprint.com)
// and the public site (https, www.sprint.com and uhs-origin.sprint.com), built to the pages,
// titles and XPaths that the suites use. Run with `java stubs/Sites.java` (stubs/start does);
// stubs/chromium sends those host names here.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Sites {
	static final int HTTP_PORT = 18080, HTTPS_PORT = 18443;
	static final String HOME = "https://www.sprint.com/", IRIS = "http://id.sprint.com/entrycheck3/";
	// The accounts that may log in, user to password: the only user data.
	static final Map<String, String> ACCOUNTS = Map.of(
			"example_user1", "PASSWORD_PLACEHOLDER",
			"example_user2", "PASSWORD_PLACEHOLDER");
	// Open sessions, cookie token to user.
	static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : List.of(http, https)) {
			server.createContext("/", Sites::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("stand-in listening on 127.0.0.1:" + HTTP_PORT + " (http) and :" + HTTPS_PORT + " (https)");
	}

	// A self-signed key, made with keytool at each start.
	static SSLContext sslContext() throws Exception {
		Path key = Files.createTempDirectory("sites").resolve("key.p12");
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		new ProcessBuilder(keytool, "-genkeypair", "-keystore", key.toString(), "-storetype", "PKCS12",
				"-storepass", "changeit", "-alias", "site", "-keyalg", "RSA", "-validity", "30",
				"-dname", "CN=www.sprint.com", "-ext", "san=dns:www.sprint.com,dns:uhs-origin.sprint.com")
				.inheritIO().start().waitFor();
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(key)) {
			store.load(in, "changeit".toCharArray());
		}
		Files.delete(key);
		Files.delete(key.getParent());
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
		keys.init(store, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			boolean secure = ex instanceof HttpsExchange;
			if (!secure && host.equals("id.sprint.com"))
				iris(ex, path);
			else if (secure && host.equals("www.sprint.com"))
				site(ex, path);
			else if (secure && host.equals("uhs-origin.sprint.com"))
				redirect(ex, HOME);
			else
				send(ex, 404, page("Not Found", "<p>Not found</p>"));
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	static void iris(HttpExchange ex, String path) throws IOException {
		String user = user(ex);
		boolean post = ex.getRequestMethod().equals("POST");
		if (path.equals("/entrycheck3/login.html")) {
			if (!post)
				send(ex, 200, irisLogin(""));
			else if (login(ex, "user", "password"))
				redirect(ex, IRIS + "terms.html");
			else
				send(ex, 401, irisLogin("Wrong user ID or password."));
		} else if (path.equals("/entrycheck3/logout")) {
			logout(ex);
			redirect(ex, IRIS + "loggedout.html");
		} else if (path.equals("/entrycheck3/loggedout.html")) {
			send(ex, 200, page("Logged Out From IRIS", "<p>You are logged out.</p><a href=\"login.html\">Login again</a>"));
		} else if (!List.of("/entrycheck3/terms.html", "/entrycheck3/welcome.html", "/entrycheck3/services.html").contains(path)) {
			send(ex, 404, page("Not Found", "<p>Not found</p>"));
		} else if (user == null) {
			redirect(ex, IRIS + "login.html");
		} else if (path.endsWith("terms.html")) {
			send(ex, 200, page("Sprint | IRIS Terms of Service", "<table><tr><td>Sprint IRIS</td></tr></table>"
					+ "<table><tr><td><table><tr><td><h2>Terms of Service</h2></td></tr>"
					+ "<tr><td>Use of IRIS is limited to authorised roaming partners.</td></tr>"
					+ "<tr><td>Do you accept these terms?</td></tr>"
					+ "<tr><td><table><tr><td colspan=\"2\"></td></tr><tr><td><b><a href=\"logout\">Decline</a></b></td>"
					+ "<td><b><a href=\"welcome.html\">Accept</a></b></td></tr></table></td></tr></table></td></tr></table>"));
		} else if (path.endsWith("welcome.html")) {
			send(ex, 200, page("Sprint | Welcome to IRIS", "<table><tr><td>Sprint IRIS</td></tr></table>"
					+ "<table><tr><td><table><tr><td><a href=\"welcome.html\">" + image("Home") + "</a></td>"
					+ "<td></td><td></td><td></td><td><a href=\"services.html\">" + image("Services") + "</a></td></tr></table></td></tr>"
					+ "<tr><td>Welcome to IRIS, " + user + ".</td></tr></table>"));
		} else {
			send(ex, 200, page("Sprint | IRIS | Services", "<table><tr><td>Sprint IRIS</td></tr></table>"
					+ "<table><tr><td><h2>Services</h2></td></tr></table>"
					+ "<table><tr><td>Inbound roaming services for " + user + ".</td></tr></table>"
					+ "<table><tr><td colspan=\"2\"></td></tr><tr><td></td><td><div><a href=\"welcome.html\">Home</a> "
					+ "<a href=\"services.html\">Services</a> <a href=\"terms.html\">Terms</a> <a href=\"#top\">Top</a> "
					+ "<a href=\"logout\"><b>Logout</b></a></div></td></tr></table>"));
		}
	}

	static String irisLogin(String message) {
		return page("IRIS Login", "<form method=\"post\" action=\"login.html\"><div><table><tr><td>"
				+ "<table><tr><td>Sprint IRIS</td></tr></table>"
				+ "<table><tr><td></td><td><table><tr><td><h2>Login</h2></td></tr><tr><td>" + message + "</td></tr>"
				+ "<tr><td></td></tr><tr><td></td></tr><tr><td></td><td><table>"
				+ "<tr><td>User ID</td><td><input name=\"user\"></td></tr>"
				+ "<tr><td>Password</td><td><input name=\"password\" type=\"password\"></td></tr>"
				+ "<tr><td colspan=\"2\"><a href=\"login.html\">Clear</a> "
				+ "<a href=\"terms.html\" onclick=\"return login(this.closest('form'))\">" + image("Login") + "</a></td></tr>"
				+ "</table></td></tr></table></td></tr></table></td></tr></table></div></form>"
				// The image link posts the form at once, so that its own navigation to the terms page
				// starts within the click; a refusal shows the page that the server answered.
				+ "<script>function login(form) { var r = new XMLHttpRequest(); r.open('POST', 'login.html', false);"
				+ " r.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');"
				+ " r.send(new URLSearchParams(new FormData(form)).toString()); if (r.status == 200) return true;"
				+ " document.open(); document.write(r.responseText); document.close(); return false; }</script>");
	}

	static void site(HttpExchange ex, String path) throws IOException {
		String user = user(ex);
		if (path.equals("/") && !ex.getRequestMethod().equals("POST"))
			send(ex, 200, sitePage("Best Value in Wireless | Sprint", "", "<h1>The best value in wireless</h1>"));
		else if (path.equals("/login") && ex.getRequestMethod().equals("POST")) {
			if (login(ex, "username", "password"))
				redirect(ex, HOME + "en/my-sprint.html#/dashboard");
			else
				send(ex, 401, sitePage("Best Value in Wireless | Sprint", " class=\"open\"", "<p>Wrong username or password.</p>"));
		} else if (path.equals("/logout")) {
			logout(ex);
			redirect(ex, HOME);
		} else if (path.equals("/en/my-sprint.html")) {
			if (user == null)
				redirect(ex, HOME);
			else
				send(ex, 200, sitePage("My Sprint", "", "<h1>Dashboard of " + user + "</h1>"));
		} else if (path.equals("/en/shop/cell-phones.html"))
			send(ex, 200, sitePage("Cell Phones &amp; Smartphones from Sprint | The Network Built for Unlimited", "", "<h1>Cell phones</h1>"));
		else if (path.equals("/en/support.html"))
			send(ex, 200, sitePage("Support", "", "<h1>Support</h1>"));
		else if (path.equals("/en/my-sprint/orders/om-dashboard.html"))
			send(ex, 200, sitePage("OM Dashboard", "", "<h1>Orders</h1>"));
		else
			send(ex, 404, page("Not Found", "<p>Not found</p>"));
	}

	// The header's sign-in link opens the login form through CSS :target; formClass " class=\"open\""
	// shows it at once.
	static String sitePage(String title, String formClass, String content) {
		return page(title, "<style>#login{display:none}#login:target,#login.open{display:block}</style>"
				+ "<div><header><div><a href=\"/\">Sprint</a></div><div><div><div>"
				+ "<div><a href=\"/en/shop/cell-phones.html\">Shop</a></div><div><a href=\"/en/support.html\">Support</a></div>"
				+ "<div><a href=\"/en/my-sprint.html\">My Sprint</a></div><div><a href=\"/en/my-sprint/orders/om-dashboard.html\">Orders</a></div><div></div>"
				+ "<div><div></div><div><div><div><a href=\"#login\"><p>Sign in</p></a></div>"
				+ "<div><a href=\"/logout\"><p>Sign out</p></a></div></div></div></div></div></div></div></header>"
				+ "<form id=\"login\"" + formClass + " method=\"post\" action=\"/login\"><input id=\"loginHeaderUsername\" name=\"username\" placeholder=\"Username\">"
				+ "<input id=\"loginHeaderPassword\" name=\"password\" type=\"password\" placeholder=\"Password\"><button id=\"loginHeaderButton\">Sign in</button></form>"
				+ "</div>" + content);
	}

	// Checks the posted user and password against ACCOUNTS; a good pair opens a session.
	static boolean login(HttpExchange ex, String userField, String passwordField) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String user = form.getOrDefault(userField, ""), password = form.getOrDefault(passwordField, "");
		if (user.isEmpty() || !password.equals(ACCOUNTS.get(user)))
			return false;
		String token = UUID.randomUUID().toString();
		SESSIONS.put(token, user);
		ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/; HttpOnly");
		return true;
	}

	static void logout(HttpExchange ex) {
		String token = token(ex);
		if (token != null)
			SESSIONS.remove(token);
		ex.getResponseHeaders().add("Set-Cookie", "session=; Path=/; Max-Age=0");
	}

	static String token(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String cookie : header.split(";"))
				if (cookie.trim().startsWith("session="))
					return cookie.trim().substring("session=".length());
		return null;
	}

	static String user(HttpExchange ex) {
		String token = token(ex);
		return token == null ? null : SESSIONS.get(token);
	}

	static String image(String label) {
		return "<img alt=\"" + label + "\" width=\"90\" height=\"24\" src=\"data:image/svg+xml,<svg xmlns='http://www.w3.org/2000/svg' "
				+ "width='90' height='24'><rect width='90' height='24' fill='%23fc0'/><text x='8' y='17'>" + label + "</text></svg>\">";
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	static void send(HttpExchange ex, int status, String html) throws IOException {
		byte[] body = html.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(303, -1);
		ex.close();
	}
}
