/*
 * Registers the app's single media-player notification channel with the system, taking its name
 * and description from string resources. The public method fixes the channel ID and hands it to
 * the private helper, which does nothing below API 26, where channels do not exist.
 */
package com.fenbezo.audioviewer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class Notification
{
    
    /**
     * Notifications posted to this channel must use this ID; a different ID would create a
     * separate channel rather than rename this one.
     */
    public static final String CHANNEL_ID_MEDIA_PLAYER ="com.fenbezo.audioviewer.media_player";
 
    /**
     * Create all notification channels for the application
     */
    public static void createNotificationChannel(final Context context)
    {
        createNotificationChannel(context,
                                  CHANNEL_ID_MEDIA_PLAYER,
                                  context.getString(R.string.av_channel_name_media_player),
                                  context.getString(R.string.av_channel_description_media_player));
 
    }
    
    private static void createNotificationChannel(final Context context,
            final String channelId,
            final String name,
            final String description)
    {
        // Create the NotificationChannel, but only on API 26+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            final NotificationChannel channel = new NotificationChannel(channelId,
                    name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
 
            // Register the channel with the system
            final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Creating a channel whose ID already exists does not duplicate it, so calling this on
            // every start is harmless.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
