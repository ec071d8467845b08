/*
 * Builds a multipart/form-data request body in memory for Apache HttpClient: each addParam or
 * addFile appends a boundary-delimited part to one byte buffer, and the entity then serves that
 * buffer as its length, content and output. All parts must be added before the request is sent,
 * since the buffer is read as it stands at that moment.
 */
package com.base.util.callback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * multipart/form-data 请求体, built in memory as parts are added; the file marked last closes
 * it.
 */
public class MultipartBuilder extends AbstractHttpEntity {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * A random UUID with its hyphens removed makes it unlikely that part data contains the
	 * boundary by chance; the Content-Type header set in the constructor carries this same value.
	 */
	private final String boundary = "----LookBoundary" + UUID.randomUUID().toString().replace("-", "");
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public MultipartBuilder() {
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addParam(String name, String value) {
		write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n");
	}

	public void addFile(String key, String fileName, InputStream in, boolean isLast) {
		addFile(key, fileName, in, "application/octet-stream", isLast);
	}

	public void addFile(String key, String fileName, InputStream in, String contentType, boolean isLast) {
		write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: " + contentType + "\r\n\r\n");
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + fileName, e);
		}
		// The CRLF ends the file's bytes so that the next boundary starts on its own line.
		write("\r\n");
		if (isLast) {
			write("--" + boundary + "--\r\n");
		}
	}

	private void write(String text) {
		byte[] bytes = text.getBytes(UTF8);
		out.write(bytes, 0, bytes.length);
	}

	/**
	 * Repeatable because each read copies the same in-memory buffer, so a retry can send the body
	 * again.
	 */
	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		return out.size();
	}

	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		out.writeTo(outstream);
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
