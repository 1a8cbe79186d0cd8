package com.qihoo.padbrowser.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands for the account (sign-in) server that bookmark.AccountManager speaks to under
 * R.string.account_server_url (http://login.account.example/account/). A plain stand-in: users
 * are kept in memory. login.php and register.php take multipart form fields username, password
 * (and code, label after a captcha) and answer key=value lines code, msg (and Q, T, qid for a
 * login). After a failed login the user must send a captcha: 5010 without one, 5011 with a wrong
 * one. captcha.php answers a PNG of a 4-digit code with its label in the Label header; the digits
 * are drawn as 3x5 blocks, so no fonts are needed.
 */
public class AccountService implements HttpHandler {
	/** qid -> the "t" a logged-in user sends, "Q=...\nT=..." (TitledQuery.describe). */
	private static final Map<String, String> SESSIONS = new HashMap<String, String>();
	/** The cells of the digits 0-9, three to a row from the top, highest bit first. */
	private static final int[] DIGITS = { 0x7B6F, 0x2492, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF };
	private static volatile String latestCode;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> qids = new HashMap<String, String>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Set<String> needCaptcha = new HashSet<String>();
	private final Random random = new Random();

	/** Whether t is the cookie pair of qid's latest login (SyncService asks). */
	static synchronized boolean signedIn(String qid, String t) {
		return t.length() > 0 && t.equals(SESSIONS.get(qid));
	}

	/** The code on the latest captcha image, as a user reads it off the screen. */
	public static String latestCaptchaCode() {
		return latestCode;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/captcha.php")) {
			String code = String.valueOf(1000 + random.nextInt(9000));
			String label = Long.toHexString(random.nextLong());
			synchronized (this) {
				captchas.put(label, code);
			}
			latestCode = code;
			BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			for (int i = 0; i < 4; i++) {
				int glyph = DIGITS[code.charAt(i) - '0'];
				for (int cell = 0; cell < 15; cell++) {
					if ((glyph >> (14 - cell) & 1) != 0) {
						g.fillRect(8 + i * 18 + cell % 3 * 4, 5 + cell / 3 * 4, 4, 4);
					}
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			exchange.getResponseHeaders().set("Label", label);
			StubServer.reply(exchange, 200, png.toByteArray());
			return;
		}
		Map<String, byte[]> form = parseForm(exchange);
		String user = text(form, "username");
		String password = text(form, "password");
		String reply;
		synchronized (this) {
			if (path.endsWith("/register.php")) {
				if (passwords.containsKey(user)) {
					reply = "code=1001\nmsg=用户名已存在";
				} else {
					passwords.put(user, password);
					qids.put(user, String.valueOf(100001 + qids.size()));
					reply = "code=0\nmsg=注册成功";
				}
			} else if (needCaptcha.contains(user) && text(form, "code").length() == 0) {
				reply = "code=5010\nmsg=请输入验证码";
			} else if (needCaptcha.contains(user) && !text(form, "code").equals(captchas.remove(text(form, "label")))) {
				reply = "code=5011\nmsg=验证码错误";
			} else if (!password.equals(passwords.get(user))) {
				needCaptcha.add(user);
				reply = "code=1002\nmsg=用户名或密码错误";
			} else {
				needCaptcha.remove(user);
				String qid = qids.get(user);
				String q = Long.toHexString(random.nextLong());
				String t = Long.toHexString(random.nextLong());
				synchronized (AccountService.class) {
					SESSIONS.put(qid, "Q=" + q + "\nT=" + t);
				}
				reply = "code=0\nmsg=登录成功\nQ=" + q + "\nT=" + t + "\nqid=" + qid;
			}
		}
		StubServer.reply(exchange, 200, reply.getBytes("UTF-8"));
	}

	/** The fields of a multipart/form-data body as AlipayRequestFactory.request sends it. */
	static Map<String, byte[]> parseForm(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String body = new String(StubServer.readBody(exchange), "ISO-8859-1");
		Map<String, byte[]> form = new HashMap<String, byte[]>();
		for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
			int headEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headEnd > 0 && nameAt > 0 && nameAt < headEnd) {
				form.put(part.substring(nameAt + 6, part.indexOf('"', nameAt + 6)),
						part.substring(headEnd + 4, part.length() - 2).getBytes("ISO-8859-1"));
			}
		}
		return form;
	}

	/** A text field, "" when absent. */
	static String text(Map<String, byte[]> form, String name) throws IOException {
		return form.containsKey(name) ? new String(form.get(name), "UTF-8") : "";
	}
}
