package com.qihoo.padbrowser.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands for the usage statistics server (R.string.u_logserverendpoint, path /hip): each upload is
 * a GET whose query holds urt, the device parameters and the hip record. It answers 200 and keeps
 * every query, decoded, in the order received.
 */
public class StatsService implements HttpHandler {
	private static final List<Map<String, String>> uploads = new ArrayList<Map<String, String>>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		synchronized (uploads) {
			uploads.add(params);
		}
		StubServer.reply(exchange, 200, new byte[0]);
	}

	/** The queries received so far; each maps a parameter (urt, vern, ..., hip) to its value. */
	public static List<Map<String, String>> getUploads() {
		synchronized (uploads) {
			return new ArrayList<Map<String, String>>(uploads);
		}
	}
}
