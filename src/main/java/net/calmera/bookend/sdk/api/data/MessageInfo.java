package net.calmera.bookend.sdk.api.data;

/**
 * Message information from BookEnd servers.
 */
public class MessageInfo implements java.io.Serializable {

	/**
	 * Values for priority. A fresh instance has priority 0, which is PRIORITY_NORMAL.
	 */
	public static final int PRIORITY_NORMAL = 0;
	public static final int PRIORITY_IMPORTANT = 1;
	public static final int PRIORITY_NEWFUNC = 2;

	/**
	 * Only version is set. Every string starts null and priority starts at PRIORITY_NORMAL.
	 */
	public MessageInfo() {
		version = 1;
	}

	public int version;

	/**
	 * MessageID to distinguish with other messages.
	 */
	public String message_id;

	/**
	 * Message title to display.
	 */
	public String title;

	/**
	 * Message to display.
	 */
	public String text;

	/**
	 * URL to navigate site.
	 */
	public String navigation_url;

	/**
	 * Message to display on navigation button.
	 */
	public String navigation_title;

	/**
	 * URL to display image.
	 */
	public String image1_url;

	/**
	 * URL that navigate when tap image.
	 */
	public String image1_link;

	/**
	 * URL to display image.
	 */
	public String image2_url;

	/**
	 * URL that navigate when tap image.
	 */
	public String image2_link;

	/**
	 * URL to display image.
	 */
	public String image3_url;

	/**
	 * URL that navigate when tap image.
	 */
	public String image3_link;

	/**
	 * URL to display image.
	 */
	public String image4_url;

	/**
	 * URL that navigate when tap image.
	 */
	public String image4_link;

	/**
	 * URL to display image.
	 */
	public String image5_url;

	/**
	 * URL that navigate when tap image.
	 */
	public String image5_link;

	/**
	 * Message notice date.
	 */
	public String notice_date;

	/**
	 * Message priority.
	 * @see #PRIORITY_NORMAL
	 * @see #PRIORITY_IMPORTANT
	 * @see #PRIORITY_NEWFUNC
	 */
	public int priority;

	/**
	 * Date the message was viewed.
	 */
	public String view_date;

	/**
	 * Creation date at server.
	 */
	public String created;

	/**
	 * Updated date at server.
	 */
	public String updated;

	/**
	 * Lists every field, including URLs and message text. A null string prints as 'null' inside
	 * the quotes, which looks the same as the literal text null.
	 */
	@Override
	public String toString() {
		return "MessageInfo{" +
				"version=" + version +
				", message_id='" + message_id + '\'' +
				", title='" + title + '\'' +
				", text='" + text + '\'' +
				", navigation_url='" + navigation_url + '\'' +
				", navigation_title='" + navigation_title + '\'' +
				", image1_url='" + image1_url + '\'' +
				", image1_link='" + image1_link + '\'' +
				", image2_url='" + image2_url + '\'' +
				", image2_link='" + image2_link + '\'' +
				", image3_url='" + image3_url + '\'' +
				", image3_link='" + image3_link + '\'' +
				", image4_url='" + image4_url + '\'' +
				", image4_link='" + image4_link + '\'' +
				", image5_url='" + image5_url + '\'' +
				", image5_link='" + image5_link + '\'' +
				", notice_date='" + notice_date + '\'' +
				", priority=" + priority +
				", view_date='" + view_date + '\'' +
				", created='" + created + '\'' +
				", updated='" + updated + '\'' +
				'}';
	}
}
