package com.qihoo.padbrowser.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the browser's remote servers: one small HTTP server on 127.0.0.1 that the JVM's
 * http.proxyHost/http.proxyPort (android.net.Proxy's default proxy) point at. As a proxy it gets
 * the absolute URL, so each service is found by the path of the URL the app asks for, whatever
 * its host. The services are the other classes of this package.
 */
public class StubServer {
	private static StubServer running;
	private final HttpServer server;
	private final Map<String, HttpHandler> routes = new LinkedHashMap<String, HttpHandler>();

	private StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		registerServices();
		server.start();
	}

	/** Each service of this package takes its paths here. */
	private void registerServices() {
		route(UpdateService.PATH, new UpdateService());
		route("/hip", new StatsService());
		route("/account/", new AccountService());
		SyncService sync = new SyncService();
		route("/download.php", sync);
		route("/upload.php", sync);
	}

	/** Starts the server once, points the JVM's proxy at it and returns it. */
	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			running = new StubServer();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.getPort()));
		return running;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Serves every request whose path starts with the prefix. The first match wins. */
	public synchronized void route(String pathPrefix, HttpHandler handler) {
		routes.put(pathPrefix, handler);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		HttpHandler handler = null;
		synchronized (this) {
			for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
				if (path.startsWith(e.getKey())) {
					handler = e.getValue();
					break;
				}
			}
		}
		try {
			if (handler == null) {
				reply(exchange, 404, "not found".getBytes("UTF-8"));
			} else {
				handler.handle(exchange);
			}
		} finally {
			exchange.close();
		}
	}

	public static byte[] readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
	}
}
