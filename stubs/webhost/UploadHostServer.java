package webhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the hosts the app talks to over HTTP, which can't be had: the web upload host
 * (HttpService), its sign-in page (WebAuthenticator/AuthWebViewClient) and the licence server
 * (LogInActivity). It listens on 127.0.0.1 and is meant to be reached as the HTTP proxy
 * (http.proxyHost/http.proxyPort), so the app's own URLs stay as written.
 * - any page but the two below is the sign-in page: it signs in at once and sets the cookies
 *   _trace (a new session) and status=200;
 * - POST /mobile/upload/?name=&prj= with the Cookie _trace of a session: keeps the body as
 *   folder/prj/name and answers 201; an unknown session gets 403;
 * - /license/: refuses every licence (403), as no licence can be had here.
 */
public class UploadHostServer implements HttpHandler {
	private final File folder;
	private final HttpServer server;
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());

	public UploadHostServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/license/")) {
				answer(ex, 403, "");
			} else if (path.startsWith("/mobile/upload/")) {
				upload(ex);
			} else {
				String trace = UUID.randomUUID().toString();
				sessions.add(trace);
				ex.getResponseHeaders().add("Set-Cookie", "_trace=" + trace + "; Path=/");
				ex.getResponseHeaders().add("Set-Cookie", "status=200; Path=/");
				ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
				answer(ex, 200, "<html><body>Signed in</body></html>");
			}
		} finally {
			ex.close();
		}
	}

	private void upload(HttpExchange ex) throws IOException {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		String trace = cookie != null && cookie.startsWith("_trace=") ? cookie.substring(7) : null;
		String name = null, prj = "";
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				continue;
			String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (pair.startsWith("name="))
				name = value;
			else if (pair.startsWith("prj="))
				prj = value;
		}
		if (!"POST".equals(ex.getRequestMethod()) || trace == null || !sessions.contains(trace)) {
			answer(ex, 403, "");
			return;
		}
		if (name == null || name.contains("/") || prj.contains("/")) {
			answer(ex, 400, "");
			return;
		}
		File dir = new File(folder, prj);
		dir.mkdirs();
		InputStream in = ex.getRequestBody();
		OutputStream out = new FileOutputStream(new File(dir, name));
		try {
			byte[] buffer = new byte[65536];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			out.close();
		}
		answer(ex, 201, "");
	}

	private static void answer(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			ex.getResponseBody().write(bytes);
	}

	/** Runs the stand-in: folder for the uploads, port (0 = any); prints the port. */
	public static void main(String[] args) throws IOException {
		UploadHostServer host = new UploadHostServer(new File(args.length > 0 ? args[0] : "uploads"),
				args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("http.proxyHost=127.0.0.1 http.proxyPort=" + host.port());
	}
}
