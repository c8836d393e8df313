/*
 * Long-lived started service with no binding: creating it launches one account registration pass,
 * and destroying it removes the alarm notification and finishes every tracked activity.
 */
package com.obbefen.mv510.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.obbefen.mv510.utils.ActivityStack;

public class ResidentService extends Service {

    public static void startSelf(Context context) {
        context.startService(new Intent(context, ResidentService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, ResidentService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs once per service instance, so further startSelf calls while it runs do not
        // start registration again.
        startRegisterService();
    }

    private void startRegisterService() {
        this.startService(new Intent(this, RegisterService.class));
    }

    @Override
    public void onDestroy() {
        OtherProcessor.getInstance().cancelNotifications();
        finishActivities();
        super.onDestroy();
    }

    private void finishActivities() {
        ActivityStack.finishAllActivity();
    }
}
