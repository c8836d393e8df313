package com.obbefen.mv510.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the actions of the alarm notification that OtherProcessor posts: a tap brings the app
 * forward as the launcher icon does, and both a tap and a swipe-away reset the notification.
 */
public class AlarmNotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the open action brings the app forward; any other action, such as the swipe-away,
        // falls through to the reset below.
        if ("ACTION_OPEN_ALARM_NOTIFICATION".equals(intent.getAction())) {
            Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launch intent is null when the package has no launcher activity, and then
            // nothing is started.
            if (open != null) {
                // A receiver's context is not an activity, so starting one from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(open);
            }
        }
        OtherProcessor.getInstance().cancelNotifications();
    }
}
