package com.qihoo.padbrowser.stubs;

import com.qihoo.padbrowser.dialogs.FileHasher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the update server at R.string.update_url (path /update). It answers the check as
 * UpdaterHelper sends it: header x-Type "apad_browser_upgrade" and header device, a query string
 * whose verc is the client's version code. When the version it is given is newer, the reply has
 * Status 200 and the JSON that UpdateInfoParser reads (version_name, apk, version_code,
 * update_content, md5 of the package file); otherwise Status 304. The "Status" header carries the
 * same code as the status line. The package file is served at the "apk" URL, /update/apk/<name>.
 */
public class UpdateService implements HttpHandler {
	public static final String PATH = "/update";
	private static int versionCode;
	private static String versionName;
	private static String content;
	private static File apk;

	/** The version on offer and the package file of it; a null file offers none. */
	public static synchronized void setVersion(int code, String name, String updateContent, File apkFile) {
		versionCode = code;
		versionName = name;
		content = updateContent;
		apk = apkFile;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		synchronized (UpdateService.class) {
			String path = exchange.getRequestURI().getPath();
			if (apk != null && path.equals(PATH + "/apk/" + apk.getName())) {
				StubServer.reply(exchange, 200, Files.readAllBytes(apk.toPath()));
			} else if (!"apad_browser_upgrade".equals(exchange.getRequestHeaders().getFirst("x-Type"))) {
				StubServer.reply(exchange, 404, new byte[0]);
			} else if (apk == null || versionCode <= clientVersion(exchange.getRequestHeaders().getFirst("device"))) {
				exchange.getResponseHeaders().set("Status", "304");
				StubServer.reply(exchange, 304, new byte[0]);
			} else {
				String apkUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH + "/apk/" + apk.getName();
				String json = "{\"version_name\":" + JSONObject.quote(versionName)
						+ ",\"apk\":" + JSONObject.quote(apkUrl)
						+ ",\"version_code\":" + versionCode
						+ ",\"update_content\":" + JSONObject.quote(content)
						+ ",\"md5\":\"" + FileHasher.getFileMd5(apk.getPath()) + "\"}";
				exchange.getResponseHeaders().set("Status", "200");
				StubServer.reply(exchange, 200, json.getBytes("UTF-8"));
			}
		}
	}

	/** The verc of the device header, or 0 without one. */
	private static int clientVersion(String device) {
		for (String pair : String.valueOf(device).split("&")) {
			if (pair.startsWith("verc=")) {
				return Integer.parseInt(pair.substring(5));
			}
		}
		return 0;
	}
}
