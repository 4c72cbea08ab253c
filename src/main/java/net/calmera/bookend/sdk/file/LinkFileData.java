/*
 * Plain holder for the values parsed from a link file; LinkFile.getFileData fills it through the
 * setters, which store each value as given.
 */
package net.calmera.bookend.sdk.file;

/**
 * リンクファイルのデータ情報クラス
 */
public class LinkFileData {

	/**
	 * Every string starts as the empty string and the owner ID as 0, so a field whose setter is
	 * never called reads back as empty rather than null.
	 */
	private String _title           = "";
	private String _author          = "";
	private String _distributorName = "";
	private String _distributorURL  = "";
	private String _contentsID      = "";
	private String _iv              = "";
	/**
	 * Stays 0 when the link file's OwnerID tag is empty, because LinkFile calls set_ownerID only
	 * for non-empty text.
	 */
	private int    _ownerID         = 0;
	private String _url             = "";
	private String _type            = "";

	public String get_title() {
		return _title;
	}

	public void set_title(String title) {
		this._title = title;
	}

	public String get_author() {
		return _author;
	}

	public void set_author(String author) {
		this._author = author;
	}

	public String get_distributorName() {
		return _distributorName;
	}

	public void set_distributorName(String distributorName) {
		this._distributorName = distributorName;
	}

	public String get_distributorURL() {
		return _distributorURL;
	}

	public void set_distributorURL(String distributorURL) {
		this._distributorURL = distributorURL;
	}

	public String get_contentsID() {
		return _contentsID;
	}

	public void set_contentsID(String contentsID) {
		this._contentsID = contentsID;
	}

	public String get_iv() {
		return _iv;
	}

	public void set_iv(String iv) {
		this._iv = iv;
	}

	public int get_ownerID() {
		return _ownerID;
	}

	public void set_ownerID(int ownerID) {
		this._ownerID = ownerID;
	}

	public String get_url() {
		return _url;
	}

	public void set_url(String url) {
		this._url = url;
	}

	public String get_type() {
		return _type;
	}

	public void set_type(String type) {
		this._type = type;
	}
}
