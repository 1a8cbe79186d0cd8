package com.qihoo.padbrowser.dialogs;

import android.content.Context;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's HTTP helper. Every request goes through the platform proxy: HttpURLConnection finds
 * it by itself, and the org.apache.http requests carry it in their params for the DefaultHttpClient
 * that executes them.
 */
public class AlipayRequestFactory {

	/**
	 * POSTs the fields as multipart/form-data, a File value as a file part, and returns the reply
	 * body. The text is encoded in the charset, UTF-8 when null.
	 */
	public static InputStream request(Context context, String url, HashMap<String, Object> fields, String charset)
			throws IOException {
		String cs = charset == null ? "UTF-8" : charset;
		String boundary = "----PadBrowserBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"";
			if (field.getValue() instanceof File) {
				File file = (File) field.getValue();
				out.write((head + "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
						.getBytes(cs));
				InputStream in = new FileInputStream(file);
				copy(in, out);
				in.close();
				out.write("\r\n".getBytes(cs));
			} else {
				out.write((head + "\r\n\r\n" + field.getValue() + "\r\n").getBytes(cs));
			}
		}
		out.write(("--" + boundary + "--\r\n").getBytes(cs));
		out.close();
		return conn.getInputStream();
	}

	/** The whole body as UTF-8 text; the stream is closed when close is true. */
	public static String readResponse(InputStream in, boolean close) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(in, body);
		if (close) {
			in.close();
		}
		return body.toString("UTF-8");
	}

	public static HttpUriRequest createRequest(Context context, String url) {
		return withProxy(new HttpGet(url));
	}

	public static HttpPost createPost(Context context, String url) {
		return withProxy(new HttpPost(url));
	}

	private static <T extends HttpUriRequest> T withProxy(T request) {
		String host = Proxy.getDefaultHost();
		if (host != null) {
			request.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, Proxy.getDefaultPort()));
		}
		return request;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
