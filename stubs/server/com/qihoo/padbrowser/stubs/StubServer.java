package com.qihoo.padbrowser.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the browser's remote servers: one small HTTP server on 127.0.0.1 that the JVM's
 * http.proxyHost/http.proxyPort (android.net.Proxy's default proxy) point at. As a proxy it gets
 * the absolute URL, so each service is found by the path of the URL the app asks for, whatever
 * its host. The services are the other classes of this package.
 * An HTTPS request comes as a CONNECT to the proxy (https.proxyHost/https.proxyPort point at it
 * too, as the platform proxy serves both schemes): the tunnel it opens leads to the same services
 * over TLS, with the self-signed certificate of msp.alipay.com and profile.sync.example kept in
 * stubs/, which the JVM is made to trust when the server starts. So the proxy's port is a plain socket that passes each
 * connection on, a CONNECT's to the HTTPS server and any other to the HTTP server.
 */
public class StubServer {
	private static final String KEY_STORE = "stubs/stub-server.p12";
	private static final char[] KEY_STORE_PASSWORD = "stubserver".toCharArray();
	private static StubServer running;
	private final HttpServer server;
	private final HttpsServer tlsServer;
	private final ServerSocket proxy;
	private final Map<String, HttpHandler> routes = new LinkedHashMap<String, HttpHandler>();

	private StubServer() throws IOException {
		HttpHandler dispatcher = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		};
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", dispatcher);
		tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tlsServer.setHttpsConfigurator(new HttpsConfigurator(trustedTls()));
		tlsServer.createContext("/", dispatcher);
		registerServices();
		server.start();
		tlsServer.start();
		proxy = new ServerSocket(0, 50, server.getAddress().getAddress());
		daemon(this::acceptProxyConnections);
	}

	/**
	 * The TLS of the HTTPS server, from the key and certificate in stubs/. Every HTTPS request goes
	 * through the proxy to this server, so the JVM's HTTPS clients are made to trust that certificate.
	 */
	private static SSLContext trustedTls() throws IOException {
		try {
			KeyStore store = KeyStore.getInstance(new File(KEY_STORE), KEY_STORE_PASSWORD);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, KEY_STORE_PASSWORD);
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(store);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
			SSLContext.setDefault(tls);
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Each service of this package takes its paths here. */
	private void registerServices() {
		route(UpdateService.PATH, new UpdateService());
		AlipayUpdateService plugin = new AlipayUpdateService();
		route(AlipayUpdateService.PATH, plugin);
		route(AlipayUpdateService.PACKAGE_PATH, plugin);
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
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(running.getPort()));
		return running;
	}

	public int getPort() {
		return proxy.getLocalPort();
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

	private void acceptProxyConnections() {
		while (true) {
			try {
				Socket client = proxy.accept();
				daemon(() -> passOn(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * Answers a CONNECT itself and joins its tunnel to the HTTPS server; any other request is
	 * passed to the HTTP server as it came.
	 */
	private void passOn(Socket client) {
		Socket to = null;
		try {
			InputStream in = client.getInputStream();
			String line = readLine(in);
			if (line == null) {
				throw new IOException("no request");
			} else if (line.startsWith("CONNECT ")) {
				for (String header = line; header != null && !header.isEmpty(); header = readLine(in)) {
					// to the end of the CONNECT's head
				}
				to = new Socket(tlsServer.getAddress().getAddress(), tlsServer.getAddress().getPort());
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
			} else {
				to = new Socket(server.getAddress().getAddress(), server.getAddress().getPort());
				to.getOutputStream().write((line + "\r\n").getBytes("ISO-8859-1"));
			}
			Socket back = to;
			daemon(() -> pipe(back, client));
			pipe(client, to);
		} catch (IOException e) {
			close(client);
			close(to);
		}
	}

	/** Copies what from sends to to until either ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// the other side closed
		}
		close(from);
		close(to);
	}

	/** A line of a request's head without its CRLF, or null when the stream ends first. */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				return null;
			}
			line.append((char) c);
		}
		return line.toString().trim();
	}

	private static void close(Socket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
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
