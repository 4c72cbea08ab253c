/*
 * Serves media files over HTTP on the loopback address and decrypts them chunk by chunk while they
 * stream. start() launches a thread whose run() binds a ServerSocket to a random port, then
 * service() accepts one connection at a time, parses it into a Request and passes it to
 * response(Request, OutputStream). That method resolves the path under the document root and
 * registers the file and its hex key with the VideoAudioFileManager. It then streams either the
 * local file or the body fetched from the url query parameter through the body-writing response
 * overload. The listener must be set before start(), because start(), run() and service() call it
 * without a null check.
 */
package net.calmera.bookend.sdk.mediaplayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calmera.bookend.sdk.file.VideoAudioFile;
import net.calmera.bookend.sdk.file.VideoAudioFileDecrypter;
import net.calmera.bookend.sdk.file.VideoAudioFileManager;
import net.calmera.bookend.sdk.util.Util;
import net.calmera.bookendlib.Logput;

/**
 * 暗号化ファイルをオンザフライで復号するHTTPサーバー
 *
 */
public class HttpServerWithDecryptor implements java.lang.Runnable
{
	/**
	 * State codes sent to OnStateChangeListener: thread started, thread ended, and ready to accept
	 * requests.
	 */
	public static final int		STATE_THREAD_START	= 1;
	public static final int		STATE_THREAD_END	= 2;
	public static final int		STATE_READY			= 3;

	static final int			DEFAULT_PORT		= 8800;
	/**
	 * Also used as the size of the body copy buffer in the streaming response.
	 */
	static final int			MAX_HEADER_SIZE		= 16384;
	static final String			LF					= System.getProperty("line.separator");

	/**
	 * Matches a request line, e.g. "GET /a.mp4?key=AB HTTP/1.1" gives method GET, path
	 * "/a.mp4?key=AB" and version "1.1".
	 */
	static final Pattern		COMMAND				= Pattern.compile("^(\\w+)\\s+(.+?)\\s+HTTP/([\\d.]+)$");
	/**
	 * Captures only the start offset and is case-sensitive on "Range:", so "Range:
	 * bytes=1000-1999" yields 1000 and the end is ignored.
	 */
	static final Pattern		RANGE				= Pattern.compile("Range:[\\s]*bytes=([\\d]+).*");

	/**
	 * One lazily created server is shared by every caller of getInstance(), so all activities see
	 * the same port and listener slot.
	 */
	private static HttpServerWithDecryptor		_instance		= null;
	ServerSocket								_serverSocket;
	boolean										debug;
	private String								_docRoot		= "";
	private int									_listenPort		= 2000;
	private java.lang.Thread					_thread			= null;
	/**
	 * Keeps a key per absolute file path, so ranged requests, which do not register, can reuse the
	 * key stored by an earlier unranged request.
	 */
	private VideoAudioFileManager				videoAudioManager = new VideoAudioFileManager();
	private OnStateChangeListener				_stateChangeListener = null;

	public interface								OnStateChangeListener {
		void onStateChange(int state);
	};

	private HttpServerWithDecryptor()
	{

	}
	public static HttpServerWithDecryptor getInstance()
	{
		if (_instance == null) _instance = new HttpServerWithDecryptor();
		return _instance;
	}

	public void setOnStateChangeListenr(OnStateChangeListener l)
	{
		_stateChangeListener = l;
	}

	/**
	 * Webサーバーのルートフォルダをセットする
	 * @param path
	 */
	public void setDocumentRoot(String path)
	{
		_docRoot = path;
	}

	/**
	 * Webサーバースレッドを開始する
	 */
	public void start()
	{
		// A new thread gets a fresh random port; if one is already running, READY is only
		// re-announced so the caller can reuse the current port.
		if (_thread == null)
		{
			_listenPort = createRandomListenPort();
			_thread = new java.lang.Thread(this);
			_thread.start();
		} else {
			_stateChangeListener.onStateChange(STATE_READY);
		}
	}

	public int getListenPort()
	{
		return _listenPort;
	}

	public static int getRangedRandom(int _min, int _max) {
		// Inclusive on both ends: for 1024..65535, Math.random() in [0,1) times 64512 truncates to
		// 0..64511, plus 1024 gives 1024..65535.
		return (int)(Math.random() * ((_max-_min)+1)) + _min;
	}

	private static int createRandomListenPort()
	{
		return getRangedRandom(1024, 65535);
	}

	public void run()
	{
		try {
			Logput.v("--- thread begin ---");
			// Retries with a new random port on each BindException until a bind succeeds.
			while (true)
			{
				try {
					_stateChangeListener.onStateChange(STATE_THREAD_START);
					Logput.v("listenPort = " + _listenPort);
					_serverSocket = new ServerSocket();
					_serverSocket.setReuseAddress(true);
					_serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), _listenPort));
					break;
				} catch (BindException be) {
					be.printStackTrace();
					_serverSocket.close();
					_listenPort = createRandomListenPort();
				}
			}
			// Debug is forced on, so every request line and header line is logged.
			setDebug(true);
			service();
			close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Logput.v("--- thread end ---");
			// Clearing the thread lets the next start() launch a new server thread.
			_thread = null;
			_stateChangeListener.onStateChange(STATE_THREAD_END);
		}

	}

	/**
	 * デバッグモードを設定する
	 * @param f
	 */
	public void setDebug(boolean f)
	{
		debug = f;
	}

	/**
	 * リクエストの待ち受けを終了する
	 */
	public void close()
	{
		// Closing the socket makes a blocked accept() throw SocketException, which accept() turns
		// into null and ends the service loop.
		if (_serverSocket == null) return;
		try
		{
			_serverSocket.close();
			_serverSocket = null;
		} catch (java.io.IOException e) {
			// 何もしない
		}
	}

	/**
	 * Reads the request line and headers from the socket; any request body is left unread in the
	 * stream.
	 */
	class Request
	{
		String    method;
		String    path;
		String    version;
		String [] metadata;
		InputStream in;

		Request(Socket socket) throws IOException
		{
			in = socket.getInputStream();
			header();

			if (debug)
			{
				Logput.v(toString());
				for (int i = 0; i < metadata.length; i++) Logput.v(metadata[i]);
			}
		}

		void header() throws IOException
		{
			byte [] buf = new byte[2000];
			int buffered = 0;
			while (true)
			{
				int b = in.read();
				if (b < 0) throw new BadRequestException("header too short:" + new String(buf, 0, buffered), "header too short", 400);
				buf[buffered] = (byte)b;
				// Stops at the CRLF CRLF that ends the headers; the length passed excludes those
				// four bytes and the byte before them.
				if (b == '\n' && buffered > 3 && buf[buffered -3] == '\r' &&  buf[buffered - 2] == '\n' && buf[buffered - 1] == '\r')
				{
					createHeader(buf, buffered - 4);
					break;
				}
				// The buffer doubles when full (2000, 4000, 8000, 16000, 32000), and the size
				// check first fails at index 31999 of the 32000-byte buffer.
				if (buffered == buf.length-1)
				{
					if (buffered > MAX_HEADER_SIZE)	throw new BadRequestException("header too long:" + new String(buf, 0, 256), "header too long", 400);
					byte [] ba = new byte[buf.length*2];
					System.arraycopy(buf, 0, ba, 0, buffered + 1);
					buf = ba;
				}
				buffered++;
			}
		}

		void createHeader(byte [] h, int length)
		{
			for (int i = 0; i < length; i++)
			{
				// The first CRLF ends the request line; the bytes after it up to length are split
				// into header lines.
				if (i > 2 && h[i-1] == '\r' && h[i] == '\n')
				{
					Matcher command = COMMAND.matcher(new String(h, 0, i-1));
					if (!command.matches()) throw new BadRequestException(new String(h, 0, i+1), "header too long", 400);
					method    = command.group(1);
					path      = command.group(2);
					version   = command.group(3);
					metadata  = new String(h, i + 1, length - i).split("\\r\\n");
					return;
				}
			}
		}

		public String toString()
		{
			StringBuffer buf = new StringBuffer(super.toString()).append(LF);
			buf.append(method);
			// クエリー（復号キーを含む）はログに出さない
			buf.append(' ').append(path != null ? removeQueries(path) : null).append(" HTTP/").append(version);
			return buf.toString();
		}

	}

	public void service() throws IOException
	{
		// READY fires on the server thread just before the first accept, so listeners must switch
		// threads themselves to touch UI.
		_stateChangeListener.onStateChange(STATE_READY);

		loop: for (;;) {
			Socket socket;
			if ((socket = accept()) == null) break;
			Logput.v(" --- accept request --- ");
			try
			{
				Request req = new Request(socket);
				// The /quit path answers 200 and leaves the loop, after which run() closes the
				// server socket.
				if (req.path.equals("/quit"))
				{
					response(200, "OK", socket.getOutputStream());
					break loop;
				}
				response(req, socket.getOutputStream());
			} catch (BadRequestException e) {
				e.printStackTrace();
				response(socket.getOutputStream(), e);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Each connection carries exactly one request; the socket is closed after the
				// response.
				socket.close();
				Logput.v(" --- close request --- ");
			}
		}
	}

	/**
	 * Rangeヘッダーの位置を取得する
	 * @param req
	 * @return
	 */
	int getRangeHeaderValue(Request req)
	{
		// Stays 0 when no Range header matches, which callers treat as a request for the whole
		// content.
		int  range    = 0;
		for (int i = 0; i < req.metadata.length; i++)
		{
			Matcher matches = RANGE.matcher(req.metadata[i]);
			if (matches.matches())
			{
				range = Integer.parseInt(matches.group(1));
				break;
			}
		}
		return range;
	}

	/**
	 * クエリー指定のあるパスからクエリーのマップを取得する
	 * @param path
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	HashMap<String,String> getQueriesFromPath(String path) throws UnsupportedEncodingException
	{
		// Keeps only pairs that split into exactly two parts on '=', and decodes values but not
		// keys; "a=1&b&c=x=y" yields only a.
		HashMap<String,String> queries = new HashMap<String, String>();
		int queryindex = path.indexOf("?");

		if (queryindex != -1) {
			String querystr = path.substring(queryindex + 1);
			String[] queriesarr = querystr.split("&");
			for (String aQuery : queriesarr) {
				String[] querySpliced = aQuery.split("=");
				if (querySpliced.length == 2) {
					queries.put(querySpliced[0], URLDecoder.decode(querySpliced[1], "UTF-8"));
				}
			}
		}
		return queries;
	}

	/**
	 * パスを返す
	 * @param path
	 * @return
	 */
	String removeQueries(String path)
	{
		int queryindex = path.indexOf("?");
		if (queryindex == -1)
			return path;

		return path.substring(0, queryindex);
	}

	/**
	 * 外部URLへのアクセスとオンライン復号対応
	 * @param req
	 * @param out
	 */
	void response(Request req, OutputStream out) throws Exception
	{
		if (!req.method.equals("GET")) {
			throw new BadRequestException("unknown method:" + req.method, 405);
		}
		// The query is still attached here; it is parsed out below and then stripped before the
		// file lookup.
		String path = _docRoot + req.path;
		Logput.v("path = " + removeQueries(path));

		//
		// Request内の"Range"の大きさを取得する
		//
		int range = getRangeHeaderValue(req);
		Logput.v("range = " + range);

		//
		// クエリー文字列を取得する
		//
		HashMap<String,String> queries = getQueriesFromPath(path);
		final String url = queries.get("url");
		final String key = queries.get("key");
		Logput.v("url=" + url);
		Logput.v("key=" + (key != null ? "***" : "null"));

		//
		// パスからクエリー文字列を取り外す
		//
		path = removeQueries(path);

		//
		// ファイルが存在するかをチェックする（上位のディレクトリのファイルにはアクセスさせない）
		//
		File targetFile = new File(path);
		// Only a regular file whose absolute path contains no ".." is served; anything else leads
		// to a 404.
		boolean isPathSafe = (targetFile.getAbsolutePath().indexOf("..") < 0);
		if (isPathSafe && targetFile.isFile()) {
			String filePath = targetFile.getAbsolutePath();

			//
			// ファイルの復号キーをメモリ上に格納する
			//
			if (range == 0) {
				try {
					VideoAudioFile vaf = new VideoAudioFile(targetFile);
					videoAudioManager.put(filePath, vaf, Util.base16dec(key));
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			VideoAudioFileManager.VideoAudioFileData vafData = videoAudioManager.get(filePath);

			//
			// URLの指定の有無によりアクセス方法を切り替える
			//
			if (url == null) {
				// Local case, e.g. a 10,000-byte file with offset 256 and range 4,000: total is
				// 9,744, content is 5,744, and the skips start reading at byte 4,256.
				int totalContentLength = (int) targetFile.length();
				if (vafData != null) totalContentLength -= vafData.getVideoAudioFile().getOffset();
				Logput.v("totalContentLength = " + totalContentLength);

				int contentLength = totalContentLength - range;
				Logput.v("contentLength = " + contentLength);

				BufferedInputStream mp4In = new BufferedInputStream(new java.io.FileInputStream(targetFile));
				try {
					mp4In.skip(range);
					if (vafData != null) mp4In.skip(vafData.getVideoAudioFile().getOffset());

					response(mp4In, out, range, contentLength, totalContentLength, vafData);
				} finally {
					mp4In.close();
				}
			} else {
				// Remote case: the same Range offset is forwarded upstream, and the upstream
				// Content-Length minus the file offset becomes the body length.
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

				if (range > 0) {
					conn.setRequestProperty("Range", String.format("bytes=%d-", range));
				}

				BufferedInputStream mp4In = new BufferedInputStream(conn.getInputStream());
				try {
				int contentLength = conn.getContentLength();
				if (vafData != null) contentLength -= vafData.getVideoAudioFile().getOffset();
				Logput.v("contentLength = " + contentLength);

				// The total is rebuilt as range plus remaining length, because upstream only
				// reports the remaining part.
				int totalContentLength = range + contentLength;
				Logput.v("totalContentLength = " + totalContentLength);

				if (vafData != null) mp4In.skip(vafData.getVideoAudioFile().getOffset());

				response(mp4In, out, range, contentLength, totalContentLength, vafData);
				} finally {
					mp4In.close();
					conn.disconnect();
				}
			}
		} else {
			if (debug) {
				Logput.v(targetFile.getAbsolutePath() + " is not found.");
			}
			throw new BadRequestException(req.path + " not found", 404);
		}
	}

	void response(InputStream mp4In, OutputStream out, int range, int contentLength, int totalContentLength, VideoAudioFileManager.VideoAudioFileData vafData) throws Exception
	{
		String mimetype = "video/mp4";

		byte[] buff;

		// Status and headers are written before any body bytes.
		responseSuccess(mimetype, out, range, contentLength, totalContentLength);

		buff = new byte[MAX_HEADER_SIZE];
		int ch;
		int sendSize = 0;
		int lastParcent = 0;

		// Each chunk is decrypted at its absolute position range + sendSize, so a ranged response
		// lines up with the key stream; only the first ch bytes are written.
		while ((ch = mp4In.read(buff)) > 0) {
			if (vafData != null && vafData.getKey() != null) {
				buff = VideoAudioFileDecrypter.decrypt(
						range + sendSize,
						buff,
						vafData.getKey(),
						vafData.getVideoAudioFile().getIv()
				);
			}

			out.write(buff, 0, ch);
			sendSize += ch;
			// Logs progress each time it advances by at least 10 percentage points.
			int parcent = (int)((float)sendSize/contentLength*100.0);
			if (parcent >= lastParcent + 10) {
				lastParcent = parcent;
				Logput.v("send: " + sendSize + " / " + contentLength + " (" + parcent + "%)");
			}
		}
	}

	/**
	 * リクエストの場合にレスポンスを返す
	 * @param mimetype
	 * @param out
	 * @throws IOException
	 */
	void responseSuccess(String mimetype, OutputStream out, int range, int contentLength, int totalContentLength) throws IOException
	{
		String out_text = "";
		// A range offset of 0 gives 200; any positive offset gives 206 with a Content-Range
		// header.
		if (range == 0) {
			out_text += "HTTP/1.1 200 OK" + "\r\n";
		} else {
			out_text += "HTTP/1.1 206 Partial Content" + "\r\n";
		}
		out_text += ("Content-Length: " + contentLength) + "\r\n";
		out_text += ("Content-Type: " + mimetype) + "\r\n";

		// For example, range 4000 with total 9744 gives "bytes 4000-9743/9744".
		if (range > 0) out_text += ("Content-Range: bytes " + range + "-" + (totalContentLength - 1) + "/" + totalContentLength) + "\r\n";

		out_text += ("Accept-Ranges: bytes") + "\r\n";

		out_text += "\r\n";

		PrintWriter pw = null;
		Logput.v(out_text);
		// The PrintWriter is flushed but not closed, so the socket stream stays open for the body.
		pw = new PrintWriter(out);
		pw.print(out_text);
		pw.flush();
	}

	/**
	 * リクエストエラーの場合にレスポンスを返す
	 * @param out
	 * @param e
	 * @throws IOException
	 */
	void response(OutputStream out, BadRequestException e) throws IOException
	{
		response(e.statusCode, e.responseMessage, out);
	}

	/**
	 * ステータスコードを指定してレスポンスを返す
	 * @param statusCode
	 * @param statusText
	 * @param out
	 * @throws IOException
	 */
	void response(int statusCode, String statusText, OutputStream out) throws IOException
	{
		// Status responses carry only a status line and a blank line, with no headers or body.
		PrintWriter pw = new PrintWriter(out);
		pw.print("HTTP/1.1 ");
		pw.print(statusCode);
		pw.print(" ");
		pw.print(statusText);
		pw.print("\r\n");
		pw.print("\r\n");
		pw.flush();
	}

	/**
	 * リクエストの待ち受け
	 * @return
	 * @throws IOException
	 */
	Socket accept() throws IOException
	{
		try
		{
			// Returns null once the server socket has been closed, which ends service().
			return _serverSocket.accept();
		}
		catch (java.net.SocketException se)
		{
			Logput.v("done");
		}
		return null;
	}

	/**
	 * リクエストエラー用例外を定義する
	 *
	 */
	class BadRequestException extends java.lang.RuntimeException
	{
		String responseMessage;
		int statusCode;
		/**
		 * problem becomes the exception message for the logs, while text is the reason phrase sent
		 * in the status line.
		 */
		BadRequestException(String problem, String text, int code)
		{
			super(problem);
			responseMessage = text;
			statusCode = code;
		}

		/**
		 * The same text serves as both the log message and the reason phrase.
		 */
		BadRequestException(String text, int code)
		{
			super(text);
			responseMessage = text;
			statusCode = code;
		}
	}

}
