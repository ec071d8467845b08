/*
 * Collects text fields and file streams for one request and turns them into either a URL-encoded
 * query string or a request body. Fields and files live in two concurrent maps keyed by field
 * name. buildEntity chooses a multipart body when any file exists and a form-encoded body
 * otherwise.
 */
package com.base.util.callback;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
	/**
	 * ConcurrentHashMap rejects null keys and values, hence the null checks in the add methods.
	 * Its iteration order is not insertion order, so fields may appear in a different order from
	 * how they were added.
	 */
	protected ConcurrentHashMap<String, String> textParams;
	protected ConcurrentHashMap<String, FileParam> fileParams;

	public RequestParams() {
		initMaps();
	}

	/**
	 * A repeated key replaces the earlier value; a null key or value is silently ignored.
	 */
	public void addParam(String key, String value) {
		if (key != null && value != null) {
			textParams.put(key, value);
		}
	}

	/**
	 * @param key
	 *            请求字段
	 * @param stream
	 *            inputStream
	 * @param name
	 *            fileName
	 */
	public void addFile(String key, InputStream stream, String name) {
		addFile(key, stream, name, null);
	}

	/**
	 * @param key
	 *            请求字段
	 * @param stream
	 *            inputStream
	 * @param name
	 *            fileName
	 * @param contentType
	 *            MIME type
	 */
	public void addFile(String key, InputStream stream, String name,
			String contentType) {
		// A null key or stream is ignored. The stream is stored, not read, until the body is
		// written.
		if (key != null && stream != null) {
			fileParams.put(key, new FileParam(stream, name, contentType));
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		for (ConcurrentHashMap.Entry<String, String> entry : textParams
				.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}
			result.append(entry.getKey());
			result.append("=");
			result.append(entry.getValue());
		}

		for (ConcurrentHashMap.Entry<String, FileParam> entry : fileParams
				.entrySet()) {
			if (result.length() > 0) {
				result.append("&");
			}
			result.append(entry.getKey());
			result.append("=");
			result.append("FILE");
		}

		return result.toString();
	}

	public HttpEntity buildEntity(boolean isVoiceReport) {
		HttpEntity entity = null;
		if (!fileParams.isEmpty()) {
			MultipartBuilder multipartBuilder = new MultipartBuilder();

			// Outside voice reports, text fields stay out of the multipart body; buildUrl carries
			// them in the query string instead.
			if (isVoiceReport) {
				// 语音上传时文本参数放在multipart中提交
				for (ConcurrentHashMap.Entry<String, String> entry : textParams
						.entrySet()) {
					multipartBuilder.addParam(entry.getKey(), entry.getValue());
				}
			}

			int currentIndex = 0;
			// Only the entry visited last is flagged. With two files, lastIndex is 1, so only the
			// second gets isLast true.
			int lastIndex = fileParams.entrySet().size() - 1;

			for (ConcurrentHashMap.Entry<String, FileParam> entry : fileParams
					.entrySet()) {
				FileParam file = entry.getValue();
				if (file.stream != null) {
					boolean isLast = currentIndex == lastIndex;
					if (file.contentType != null) {
						multipartBuilder.addFile(entry.getKey(),
								file.getFileName(), file.stream,
								file.contentType, isLast);
					} else {
						multipartBuilder.addFile(entry.getKey(),
								file.getFileName(), file.stream, isLast);
					}
				}

				// The index advances even when a stream is skipped, so the isLast flag stays tied
				// to the entry's position.
				currentIndex++;
			}
			entity = multipartBuilder;
		} else {
			try {
				// Used when there are no files. If UnsupportedEncodingException is thrown, entity
				// stays null and the request goes without a body.
				entity = new UrlEncodedFormEntity(toNameValuePairs(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return entity;
	}

	private void initMaps() {
		textParams = new ConcurrentHashMap<String, String>();
		fileParams = new ConcurrentHashMap<String, FileParam>();
	}

	protected List<BasicNameValuePair> toNameValuePairs() {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		for (ConcurrentHashMap.Entry<String, String> entry : textParams
				.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return params;
	}

	public String encode() {
		// Form-encodes the text fields, for example a="x y" becomes "a=x+y". Files are not
		// included.
		return URLEncodedUtils.format(toNameValuePairs(), "UTF-8");
	}

	private static class FileParam {
		public InputStream stream;
		public String fileName;
		public String contentType;

		public FileParam(InputStream stream, String name, String contentType) {
			this.stream = stream;
			this.fileName = name;
			this.contentType = contentType;
		}

		public String getFileName() {
			// Falls back to "nofilename" when addFile was given no name.
			return fileName != null ? fileName : "nofilename";
		}
	}
}
