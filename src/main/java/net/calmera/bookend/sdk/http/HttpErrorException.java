package net.calmera.bookend.sdk.http;

/**
 * HTTPエラー例外クラス<br>
 * Thrown when the server answers with a status other than 200 (after redirects and retries).
 * It is not an IOException, so callers tell it apart from transport failures.
 */
public class HttpErrorException extends Exception {

	private static final long serialVersionUID = 4212740526815523781L;

	/**
	 * HTTP status code of the response
	 */
	private int status_code;

	/**
	 * コンストラクタ
	 * @param message エラーメッセージ
	 * @param status_code HTTPステータスコード
	 */
	public HttpErrorException(String message, int status_code) {
		super(message);
		this.status_code = status_code;
	}

	@Override
	public String toString() {
		return super.toString() + " (HTTP status: " + status_code + ")";
	}
}
