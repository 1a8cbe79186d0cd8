package com.qihoo.padbrowser.env.cipher;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to a server, sent through the platform proxy (HttpURLConnection follows it) when a
 * response header is first read.
 */
public class HttpRequest {
	private final HttpURLConnection connection;

	private HttpRequest(String url) throws IOException {
		this.connection = (HttpURLConnection) new URL(url).openConnection();
	}

	/** Of the id ("-1"), mode ("m") and source name ("clientsource"), none goes on the wire. */
	public static HttpRequest create(String id, String url, String mode, String source) throws IOException {
		return new HttpRequest(url);
	}

	public void setHeader(String name, String value) {
		this.connection.setRequestProperty(name, value);
	}

	/** Sends the request if not yet sent; a missing header gives defaultValue. */
	public int getIntHeader(String name, int defaultValue) throws IOException {
		this.connection.getResponseCode();
		return this.connection.getHeaderFieldInt(name, defaultValue);
	}

	public Response getResponse() throws IOException {
		return new Response(this.connection.getInputStream());
	}

	public void close() {
		this.connection.disconnect();
	}

	public static class Response extends DataInputStream {
		Response(InputStream in) {
			super(in);
		}

		/** Reads exactly length bytes. */
		public byte[] readBytes(int length) throws IOException {
			byte[] bytes = new byte[length];
			readFully(bytes);
			return bytes;
		}
	}
}
