package com.qihoo.padbrowser.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the payment service's plugin update server, https://msp.alipay.com/x.htm (path
 * /x.htm, reached over TLS through the proxy's CONNECT). It answers the check as PayUpdateChecker
 * sends it: a form POST whose requestData is {"action":"update","data":{"version":...}}, the
 * version of the plugin package the browser has. With an empty version (no plugin yet) the reply
 * is needUpdate "true" and an updateUrl on this server, PACKAGE_PATH, where it serves a
 * placeholder plugin package (a small file, not an app); with a version it is needUpdate "false".
 * It keeps each version it is asked about, in the order received.
 */
public class AlipayUpdateService implements HttpHandler {
	public static final String PATH = "/x.htm";
	public static final String PACKAGE_PATH = "/alipay_plugin.apk";
	private static final List<String> versions = new ArrayList<String>();

	public static List<String> getVersionsAsked() {
		synchronized (versions) {
			return new ArrayList<String>(versions);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().equals(PACKAGE_PATH)) {
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			StubServer.reply(exchange, 200, "placeholder of the payment plugin package".getBytes("UTF-8"));
			return;
		}
		String requestData = null;
		for (String pair : new String(StubServer.readBody(exchange), "UTF-8").split("&")) {
			if (pair.startsWith("requestData=")) {
				requestData = URLDecoder.decode(pair.substring("requestData=".length()), "UTF-8");
			}
		}
		try {
			JSONObject request = new JSONObject(String.valueOf(requestData));
			if (!"update".equals(request.getString("action"))) {
				throw new JSONException("not an update request");
			}
			String version = request.getJSONObject("data").getString("version");
			synchronized (versions) {
				versions.add(version);
			}
			JSONObject reply = new JSONObject().put("needUpdate", String.valueOf(version.isEmpty()));
			if (version.isEmpty()) {
				reply.put("updateUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + PACKAGE_PATH);
			}
			StubServer.reply(exchange, 200, reply.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			StubServer.reply(exchange, 400, new byte[0]);
		}
	}
}
