/*
 * Wraps a NotificationCompat.Builder and forwards each setter to it, returning itself so that
 * calls can be chained before build(). setChannelId is the one setter that does more: on Android O
 * and newer it also registers a notification channel with the system, then stores the id on the
 * builder. On older releases it only stores the id. setLargeIcon decodes the drawable resource
 * into a bitmap at the moment it is called.
 */
package com.obbefen.compat.notificationutil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

/**
 * NotificationCompat.Builder的包装，Android O及以上时创建通知渠道。
 */
public class NotificationCompatBuilder {

    /**
     * Kept so setChannelId can reach the NotificationManager and setLargeIcon can reach the app
     * resources.
     */
    private Context mContext;
    private NotificationCompat.Builder mBuilder;

    public NotificationCompatBuilder(Context context) {
        mContext = context;
        // Uses the builder constructor that takes no channel, so the channel id comes only from
        // setChannelId.
        mBuilder = new NotificationCompat.Builder(context);
    }

    public NotificationCompatBuilder setChannelId(String channelId, String channelName, int importance) {
        // NotificationChannel and createNotificationChannel exist only from API 26, so this guard
        // keeps older devices away from them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
            }
        }
        // Stored on every version. Below O the platform has no channels, so the id has no effect
        // there.
        mBuilder.setChannelId(channelId);
        return this;
    }

    public NotificationCompatBuilder setLargeIcon(@DrawableRes int resId) {
        // BitmapFactory returns null if the resource cannot be decoded as an image, and that null
        // is passed on to the builder as is.
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), resId));
        return this;
    }

    public NotificationCompatBuilder setContentTitle(String title) {
        mBuilder.setContentTitle(title);
        return this;
    }

    public NotificationCompatBuilder setContentText(String text) {
        mBuilder.setContentText(text);
        return this;
    }

    public NotificationCompatBuilder setContentIntent(PendingIntent intent) {
        mBuilder.setContentIntent(intent);
        return this;
    }

    public NotificationCompatBuilder setDeleteIntent(PendingIntent intent) {
        mBuilder.setDeleteIntent(intent);
        return this;
    }

    public NotificationCompatBuilder setTicker(String ticker) {
        mBuilder.setTicker(ticker);
        return this;
    }

    public NotificationCompatBuilder setWhen(long when) {
        mBuilder.setWhen(when);
        return this;
    }

    public NotificationCompatBuilder setPriority(int priority) {
        mBuilder.setPriority(priority);
        return this;
    }

    public NotificationCompatBuilder setDefaults(int defaults) {
        mBuilder.setDefaults(defaults);
        return this;
    }

    public NotificationCompatBuilder setSmallIcon(@DrawableRes int resId) {
        mBuilder.setSmallIcon(resId);
        return this;
    }

    public NotificationCompatBuilder setAutoCancel(boolean autoCancel) {
        mBuilder.setAutoCancel(autoCancel);
        return this;
    }

    public NotificationCompatBuilder setOngoing(boolean ongoing) {
        mBuilder.setOngoing(ongoing);
        return this;
    }

    /**
     * Each call builds a Notification from whatever the builder holds at that moment.
     */
    public Notification build() {
        return mBuilder.build();
    }
}
