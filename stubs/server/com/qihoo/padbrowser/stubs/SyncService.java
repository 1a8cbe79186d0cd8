package com.qihoo.padbrowser.stubs;

import com.qihoo.padbrowser.dialogs.FileHasher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands for the bookmark sync server (https://profile.sync.example/) as
 * bookmark.BookmarkSessionManager speaks to it. It is served over HTTPS only: a plain HTTP
 * request gets 403. It keeps each account's uploaded payload (4-byte
 * length + zlib database) in memory, named by qid, and its md5 is the server_md5. Both pages take
 * multipart fields t and qid, checked against AccountService's logins (result=-2 when wrong).
 * download.php (last_server_md5): result=1 no file, result=2 unchanged, or result=0 with
 * server_md5 and the payload after the header. upload.php (local_md5, last_server_md5, data):
 * result=1 data fails local_md5, result=3 nothing to do, result=2 conflict (stored anyway),
 * result=0 stored. Each header ends in CRLF CRLF.
 */
public class SyncService implements HttpHandler {
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		if (!(exchange instanceof HttpsExchange)) {
			StubServer.reply(exchange, 403, "HTTPS only".getBytes("UTF-8"));
			return;
		}
		Map<String, byte[]> form = AccountService.parseForm(exchange);
		String qid = AccountService.text(form, "qid");
		String lastServerMd5 = AccountService.text(form, "last_server_md5");
		byte[] stored = files.get(qid);
		String serverMd5 = stored == null ? "" : FileHasher.md5(stored);
		boolean download = exchange.getRequestURI().getPath().startsWith("/download.php");
		String result;
		if (!AccountService.signedIn(qid, AccountService.text(form, "t"))) {
			result = "-2";
		} else if (download) {
			result = stored == null ? "1" : serverMd5.equals(lastServerMd5) ? "2" : "0";
		} else {
			byte[] data = form.get("data");
			String localMd5 = AccountService.text(form, "local_md5");
			if (!FileHasher.md5(data).equals(localMd5)) {
				result = "1";
			} else if (serverMd5.equals(lastServerMd5) && serverMd5.equals(localMd5)) {
				result = "3";
			} else {
				files.put(qid, data);
				result = serverMd5.equals(lastServerMd5) ? "0" : "2";
			}
		}
		boolean payload = download && result.equals("0");
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		reply.write(("result=" + result + (payload ? "\r\nserver_md5=" + serverMd5 : "") + "\r\n\r\n").getBytes("UTF-8"));
		if (payload) {
			reply.write(stored);
		}
		StubServer.reply(exchange, 200, reply.toByteArray());
	}
}
