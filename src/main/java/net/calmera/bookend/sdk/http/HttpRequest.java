/*
 * Sends GET and POST requests through HttpURLConnection, retrying failed attempts and following
 * 301 and 302 redirects, then reads the response. The connection from the last attempt stays in a
 * field, so readResponseData, getXmlPullParser or downloadToFile only work after a send method has
 * returned. Each send resets the cancel flag. downloadToFile checks that flag after every chunk it
 * writes. Form parameters become a UTF-8, URL-encoded body, and the content type is sent as a
 * header.
 */
package net.calmera.bookend.sdk.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import net.calmera.bookend.sdk.CancelException;
import net.calmera.bookend.sdk.api.data.AppSetting;
import net.calmera.bookend.sdk.api.data.DownloadFileInfo;
import net.calmera.bookend.sdk.util.StringUtil;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookend.sdk.util.XmlUtil;
import net.calmera.bookendlib.Logput;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HttpRequest {

	public static final String HEADER_CONTENT_TYPE = "Content-Type";

	/**
	 * Read after each chunk in downloadToFile and reset to false at the start of every send, so a
	 * cancel set before sending has no effect.
	 */
	private boolean cancelReceive = false;

	/**
	 * Replaced on each attempt; cleared only by disconnect, which runs only when a download is
	 * cancelled.
	 */
	private HttpURLConnection httpURLConnection;

	/**
	 * 受信をキャンセルする.
	 *
	 * @param cancelReceive
	 */
	public void setCancelReceive(boolean cancelReceive) {
		this.cancelReceive = cancelReceive;
	}

	/**
	 * 受信キャンセル設定を取得する.
	 */
	public boolean getCancelReceive() {
		return cancelReceive;
	}

	/**
	 * GETリクエストを送信する.
	 *
	 * @param urlStr HTTP URL
	 * @param setting HttpRequestSetting instance
	 * @return HttpURLConnection instance
	 * @throws IOException
	 * @throws HttpErrorException
	 */
	public HttpURLConnection sendGetRequest(
			String urlStr, HttpRequestSetting setting
	) throws IOException, HttpErrorException {
		return sendRequest(urlStr, Method.GET, null, null, setting);
	}

	/**
	 * POSTリクエストを送信する.
	 *
	 * @param urlStr HTTP URL
	 * @param setting HttpRequestSetting instance
	 * @return HttpURLConnection instance
	 * @throws IOException
	 * @throws HttpErrorException
	 */
	public HttpURLConnection sendPostRequest(
			String urlStr, HttpRequestSetting setting
	) throws IOException, HttpErrorException {
		return sendRequest(urlStr, Method.POST, null, null, setting);
	}

	/**
	 * POSTリクエストを送信する.
	 *
	 * @param urlStr HTTP URL
	 * @param nameValueParams form data
	 * @param setting HttpRequestSetting instance
	 * @return HttpURLConnection instance
	 * @throws IOException
	 * @throws HttpErrorException
	 */
	public HttpURLConnection sendPostRequest(
			String urlStr, ArrayList<NameValuePair> nameValueParams, HttpRequestSetting setting
	) throws IOException, HttpErrorException {

		Map<String, String> headers = new HashMap<String, String>();
		// The form body is encoded as UTF-8, so the header and the bytes agree.
		headers.put(HEADER_CONTENT_TYPE, ContentType.APPLICATION_X_WWW_FORM_URLENCODED.getValue());

		return sendRequest(urlStr, Method.POST,
				createFormBodyData(nameValueParams).getBytes("UTF-8"), headers, setting);
	}

	/**
	 * POSTリクエストを送信する.
	 *
	 * @param urlStr HTTP URL
	 * @param body data
	 * @param setting HttpRequestSetting instance
	 * @return HttpURLConnection instance
	 * @throws IOException
	 * @throws HttpErrorException
	 */
	public HttpURLConnection sendPostRequest(
			String urlStr, RequestBodyData body, HttpRequestSetting setting
	) throws IOException, HttpErrorException {

		Map<String, String> headers = new HashMap<String, String>();
		// The body supplies both the content type and the raw bytes; no charset conversion happens
		// here.
		headers.put(HEADER_CONTENT_TYPE, body.getContentType().getValue());

		return sendRequest(urlStr, Method.POST, body.getContent(), headers, setting);
	}

	/**
	 * リクエストを送信する.
	 *
	 * @param urlStr HTTP URL
	 * @param method HTTP method of the request ({@code GET}, {@code POST}, etc.)
	 * @param requestBody HTTP request body data
	 * @param headers HTTP headers to send
	 * @param setting HttpRequestSetting instance
	 * @return HttpURLConnection instance
	 * @throws IOException
	 * @throws HttpErrorException
	 */
	private HttpURLConnection sendRequest(
			String urlStr, Method method, byte[] requestBody, Map<String, String> headers, HttpRequestSetting setting
	) throws IOException, HttpErrorException {

		// A malformed URL throws here, before any attempt, so it is never retried.
		URL url = new URL(urlStr);
		Logput.i("Request URL = " + url + ", method = " + method.getValue());

		// キャンセル設定を初期化する
		cancelReceive = false;

		// The default setting is all zeros: one attempt, no sleep, and timeouts of 0, which
		// HttpURLConnection treats as no limit.
		if (setting == null) {
			setting = new HttpRequestSetting();
		}

		Logput.i("INFO : setting = " + setting);

		// With retry_count 2, a failing request runs three times: it fails, sleeps and drops to 1,
		// fails, sleeps and drops to 0, then the third failure throws. The caller's setting object
		// is changed by this countdown.
		while (setting.retry_count >= 0) {

		// Each attempt opens a new connection, because a used HttpURLConnection cannot be sent
		// again.
		httpURLConnection = (HttpURLConnection) url.openConnection();
		// The settings are in seconds and HttpURLConnection takes milliseconds.
		httpURLConnection.setConnectTimeout(setting.con_timeout*1000);
		httpURLConnection.setReadTimeout(setting.so_timeout*1000);
		httpURLConnection.setRequestMethod(method.getValue());
		httpURLConnection.setUseCaches(false);

		switch (method) {
		case GET:
			httpURLConnection.setDoOutput(false);
			break;
		case POST:
			httpURLConnection.setDoOutput(true);
			break;
		default:
			break;
		}
		httpURLConnection.setDoInput(true);

		// HTTP headers
		if (headers != null) {
			Logput.i("headers = " + headers);
			for (String header: headers.keySet()) {
				httpURLConnection.setRequestProperty(header, headers.get(header));
			}
		}

		AppSetting appSettings = AppSetting.getInstance();
		// Header value is "Bookend/" plus the app version, with " (name)" appended when
		// custom_name is non-empty.
		String userAgent = "Bookend/" + Util.getAppVer(appSettings.app_context);
		String nickname = StringUtil.isNotEmpty(appSettings.custom_name) ? appSettings.custom_name : null;
		if (nickname != null) {
			userAgent += " (" + nickname + ")";
		}
		httpURLConnection.setRequestProperty("X-Bookend-Info", userAgent);

			try {

				if ((method == Method.POST) && (requestBody != null)) {
					Logput.i("request data (" + requestBody.length + " bytes) = " +
							new String(requestBody, "UTF-8"));
					// This sends a Content-Length equal to the body size and must come before the
					// output stream is opened.
					httpURLConnection.setFixedLengthStreamingMode(requestBody.length);
					writeRequestBody(requestBody);
				}

				// This sends the request and blocks until the status line arrives.
				int responseCode = httpURLConnection.getResponseCode();
				Logput.i("response code = " + responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {

					// The response body is left unread for the caller's read methods.
					return httpURLConnection;
				} else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {

					// The Location value is resolved against the current URL,
					// so relative redirects work. The follow-up request reuses the same method,
					// body and headers, so a POST is posted again.
					String locationStr = httpURLConnection.getHeaderField("Location");
					if (locationStr == null) {
						throw new HttpErrorException("HTTP Error: " + url, responseCode);
					}
					URL newUrl = new URL(url, locationStr);
					Logput.v("redirectUrl=" + newUrl + ", url=" + url);

					// follow the redirect with a new request
					return sendRequest(newUrl.toExternalForm(), method, requestBody, headers, setting);
				} else {

					// Any other status with retries left falls through to the sleep and the next
					// attempt.
					if (setting.retry_count <= 0) {
						throw new HttpErrorException("HTTP Error: " + url, responseCode);
					}
				}
			} catch (IOException e) {

				if (setting.retry_count <= 0) {
					throw e;
				}

				// ignore error.
				Logput.i("Ignored exception for retry: " + e.getMessage(), e);
			}

			// It sleeps only when another attempt will follow.
			if (setting.retry_count > 0) {

				Logput.i("FAIL : retry = " + setting.retry_count);
				int sleep = setting.retry_interval * 1000;
				Util.sleep(sleep);
			}

			// 残りはリトライ回数
			setting.retry_count--;
		}

		// Only reached if retry_count starts below zero, because the last attempt always returns
		// or throws.
		return httpURLConnection;
	}

	private void writeRequestBody(byte[] bytes) throws IOException {

		OutputStream os = null;
		try {

			// The stream is closed in finally, which completes the body before getResponseCode
			// reads the reply.
			os = new BufferedOutputStream(httpURLConnection.getOutputStream());
			os.write(bytes);
		} finally {

			Util.closeStream(os);
		}
	}

	/**
	 * Buffers the whole response in memory through a 40960-byte copy buffer. It closes the stream
	 * but leaves the connection open.
	 */
	public byte[] readResponseData() throws IOException {

		BufferedInputStream bis = null;
		try {

			bis = new BufferedInputStream(httpURLConnection.getInputStream());

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Util.copyStream(bis, bos, 4096*10);
			return bos.toByteArray();

		} finally {

			Util.closeStream(bis);
		}
	}

	private void disconnect() {

		if (httpURLConnection != null) {
			httpURLConnection.disconnect();
			httpURLConnection = null;
		}
	}

	public XmlPullParser getXmlPullParser() throws IOException, XmlPullParserException {

		byte[] bytes = readResponseData();
		// compressed response: inflate before parsing
		if (!XmlUtil.isXmlData(bytes)) {
			// A body that is not XML is inflated as zlib-wrapped deflate data before parsing.
			InflaterInputStream iis = new InflaterInputStream(new ByteArrayInputStream(bytes));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Util.copyStream(iis, bos, 4096);
			bytes = bos.toByteArray();
		}

		InputStream is = new ByteArrayInputStream(bytes);

		// The log uses the platform default charset, while the parser below decodes UTF-8.
		Logput.d("respone data = " + new String(bytes));

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(is, "UTF-8");

		return xpp;
	}

	public void downloadToFile(File dstFile, int bufferSize, HttpRequestCallback callback, Object obj) throws IOException, CancelException {

		// getContentLength returns -1 when the length is unknown, and then progress is reported as
		// 0.
		long content_length = httpURLConnection.getContentLength();
		InputStream is = null;
		BufferedOutputStream os = null;
		try {

			is = new BufferedInputStream(httpURLConnection.getInputStream());
			os = new BufferedOutputStream(new FileOutputStream(dstFile, false), bufferSize);
			byte buf[] = new byte[bufferSize];
			int len;
			long current = 0, process;
			try {
				while ((len = is.read(buf)) != -1) {

					os.write(buf, 0, len);
					current += len;

					// For example, 500 of 2000 bytes gives 100*500/2000 = 25. Multiplying first
					// keeps integer precision.
					process = (content_length > 0) ? 100L*current/content_length : 0L;
					// Clamped because the server may send more bytes than it declared.
					if (process >= 100L) {
						process = 100L;
					}

					if ( callback!=null )	callback.onProcess((int)process, new DownloadFileInfo(current, content_length), "", obj );

					// On cancel, it closes both streams, drops the connection, deletes the partial
					// file and throws CancelException. Nulling the fields means the finally block
					// closes nothing twice.
					if ( cancelReceive == true )	{
						try {
							Util.closeStream(is);
							is = null;

							Util.closeStream(os);

							disconnect();

							dstFile.delete();

							os = null;
						} catch (Exception e) {
							Logput.e("ignore error", e);
						}

						throw new CancelException();
					}
				}
			} catch (ProtocolException e) {

				// tolerated only when the whole content has been received
				if (content_length < 0 || current < content_length){
					throw e;
				}

				Logput.w("Ignroed exception", e);
			}
			// Flushing before the finally block means write errors surface as exceptions instead
			// of being lost in closeStream.
			os.flush();
		} finally {

			Util.closeStream(is);
			Util.closeStream(os);
		}
	}

	/**
	 * Joins pairs in list order, for example [("a","1 2"),("b","x&y")] gives "a=1+2&b=x%26y". An
	 * empty list gives an empty string.
	 */
	public static String createFormBodyData(ArrayList<NameValuePair> nameValueParams)
			throws UnsupportedEncodingException {

		StringBuffer bodyData = new StringBuffer();
		for (int i = 0; i < nameValueParams.size(); i ++) {
			if (i != 0) {
				bodyData.append("&");
			}
			NameValuePair nameValue = nameValueParams.get(i);

			bodyData.append(URLEncoder.encode(nameValue.getName(), "UTF-8"));
			bodyData.append("=");
			bodyData.append(URLEncoder.encode(nameValue.getValue(), "UTF-8"));
		}

		return bodyData.toString();
	}

}
