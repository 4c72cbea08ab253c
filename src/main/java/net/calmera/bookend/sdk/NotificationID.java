/*
 * Notification ids and channel ids; the two int ids differ, so under Android's same-id rule
 * posting one notification does not replace the other.
 */
package net.calmera.bookend.sdk;

public class NotificationID {

	/**
	 * スクリーンショット削除のNotificationIDである。
	 */
	public static final int SCREEN_SHOT_DELETED = 1;

	/**
	 * プッシュ通知を受信したNotificationIDである。
	 */
	public static final int PUSH_NOTIFICATION_RECEIVED = 2;

	/**
	 * 一般用のNotificationのChannelID。
	 */
	public static final String CHANNEL_ID_GENERAL = "net.calmera.bookend.channel.general";

	/**
	 * プッシュ用ChannelID。
	 */
	public static final String CHANNEL_ID_PUSH = "net.calmera.bookend.channel.push";


}
