/*
 * Runs in the background to keep registered network accounts alive and to react to control
 * broadcasts. onCreate derives a package-specific keep-alive action and registers two
 * SDKServiceReciver instances: a system one (alarm broadcasts, connectivity changes) and a local
 * one (SDK commands). Both route into onReceive, which dispatches on the action to MultiNetManager
 * keep-alive checks, timer start/stop, account clearing or stopping the service. The keep-alive
 * timer is an AlarmManager broadcast when the app is in the background and a Handler message
 * otherwise. Both paths end in MultiNetManager.checkKeepAlive. The network-availability flag is
 * shared through the static PrivateConstant.networkEnable.
 */
package com.ralrarel.sdk.core.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.NetWorkType;
import com.ralrarel.sdk.core.FixedThreadPool;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.core.PrivateConstant;
import com.ralrarel.sdk.core.reciver.SDKServiceReciver;
import com.ralrarel.sdk.utils.CompatUtil;
import com.ralrarel.sdk.utils.Handler;
import com.ralrarel.sdk.utils.LogUtil;
import com.ralrarel.sdk.utils.Tools;

import java.util.List;

public final class SDKCoreService extends Service implements Handler.HandlerCallBack, SDKServiceReciver.SDKServiceReciverCallBack, MessageQueue.IdleHandler {
	private static final String TAG = "SDKCoreService";
	private Handler mHandler;
	private static final int MSG_KEEPALIVE = 0;
	private AbstractApplication mApplication;
	/**
	 * Kept so a later start or stop can cancel the exact PendingIntent previously handed to
	 * AlarmManager.
	 */
	private PendingIntent mTimerIntent;// 计时器
	private BroadcastReceiver mBroadcastReceiver;
	private LocalBroadcastManager mLocalManager;
	private BroadcastReceiver mLocalReceiver;
	/**
	 * Package name plus PrivateConstant.KeepAlive_Action, so alarms from different apps using this
	 * SDK do not collide.
	 */
	private String APP_KeepAlive_Action = "";

	private AlarmManager mAlarmManager;
	private ActivityManager mActivityManager;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler(this);
		mApplication = AbstractApplication.getContext();
		mLocalManager = LocalBroadcastManager.getInstance(this);
		// Must be computed before the receivers are registered, because both intent filters
		// include this action.
		APP_KeepAlive_Action = createAPPKeepAliveAction();
		registerBroadcastReceiver();
		registerLocalReceiver();
		// queueIdle is invoked whenever this handler's message queue runs out of pending work.
		mHandler.addIdleHandler(this); // 注册闲时Handler

	}

	@Override
	public boolean queueIdle() {
		// Returning true keeps this idle handler registered, so the permission check repeats on
		// each idle pass until it succeeds.
		boolean hasGrantedPermission = CompatUtil.hasPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE);
		if (!hasGrantedPermission)
			return true;
		else
			FixedThreadPool.startLongTooth();
		// Returning false unregisters the idle handler, so the start-up call happens once per
		// service instance.
		return false;
	}

	private String createAPPKeepAliveAction() {
		return getPackageName() + PrivateConstant.KeepAlive_Action;
	}

	/** 注册广播接收者 */
	private void registerBroadcastReceiver() {
		// This is a system receiver because the alarm PendingIntent is delivered as a normal
		// broadcast, which LocalBroadcastManager would not see.
		mBroadcastReceiver = new SDKServiceReciver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(APP_KeepAlive_Action);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mBroadcastReceiver, filter);
	}

	/** 注册本地广播接收者 */
	private void registerLocalReceiver() {
		mLocalReceiver = new SDKServiceReciver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(APP_KeepAlive_Action);
		filter.addAction(PrivateConstant.KeepAlive_Action);
		filter.addAction(PrivateConstant.KeepAliveStartTimer_Action);
		filter.addAction(PrivateConstant.KeepAliveStopTimer_Action);
		filter.addAction(PrivateConstant.StopSDKService_Action);
		filter.addAction(PrivateConstant.ClearApplication_Action);
		filter.addAction(PrivateConstant.StartUpLongTooth_Action);
		mLocalManager.registerReceiver(mLocalReceiver, filter);
	}

	/** 销毁接收者 */
	private void unregisterServiceReceiver() {
		unregisterReceiver(mBroadcastReceiver);
		mLocalManager.unregisterReceiver(mLocalReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Cleanup runs before the process kill because killProcess ends this process, and anything
		// after it cannot be relied upon.
		clearAllRegisteredInfos();
		mApplication.popAllActivitys();
		unregisterServiceReceiver();
		stopKeepAliveTimer();
		killPIdDestroyApplication();
		super.onDestroy();
	}

	private void killPIdDestroyApplication() {
		Process.killProcess(Process.myPid());
	}

	@SuppressLint("NewApi")
	private void startKeepAliveTimer() {
		// Only the background path uses AlarmManager, which can wake the device; in the foreground
		// a Handler delay is used.
		boolean isBack = isAppInBackground(this);
		if (isBack) {
			LogUtil.d(TAG, "KeepAliveTimerEvent : startKeepAliveTimer : AlarmManager");
			if (mAlarmManager == null)
				mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			if (mTimerIntent != null)
				mAlarmManager.cancel(mTimerIntent);
			// FLAG_UPDATE_CURRENT reuses the same request code 0, so there is one keep-alive alarm
			// per package action at a time.
			mTimerIntent = PendingIntent.getBroadcast(this, 0,
					new Intent(APP_KeepAlive_Action), PendingIntent.FLAG_UPDATE_CURRENT);
			// One-shot trigger at elapsed realtime plus 100 ms plus KeepAliveInterval; nothing
			// here re-arms it after it fires.
			long triggerAtTime = SystemClock.elapsedRealtime() + 100, intervalMillis = PrivateConstant.KeepAliveInterval;
			triggerAtTime += intervalMillis;
			// API 23+ lets the alarm fire in Doze, API 19+ asks for exact delivery, and older
			// versions use plain set.
			if (Build.VERSION.SDK_INT >= 23)
				mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mTimerIntent);
			else if (Build.VERSION.SDK_INT >= 19)
				mAlarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mTimerIntent);
			else
				mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, mTimerIntent);
		} else {
			LogUtil.d(TAG, "KeepAliveTimerEvent : startKeepAliveTimer : Handler");
			// Removing first ensures that only one delayed keep-alive message is pending at a
			// time.
			mHandler.removeMessages(MSG_KEEPALIVE);
			mHandler.sendEmptyMessageDelayed(MSG_KEEPALIVE, 10100);
		}
	}

	private void stopKeepAliveTimer() {
		LogUtil.d(TAG, "KeepAliveTimerEvent : stopKeepAliveTimer");
		if (mTimerIntent != null && mAlarmManager != null)
			mAlarmManager.cancel(mTimerIntent);
		// The intent is cleared so that a later start does not cancel an alarm that is already
		// gone.
		mTimerIntent = null;
		if (mHandler != null)
			mHandler.removeMessages(MSG_KEEPALIVE);
	}

	private void clearAllRegisteredInfos() {
		MultiNetManager.instance().removeAllAccounts();
	}

	@Override
	public void handleMessage(Message msg) {
		// Any message triggers the check; MSG_KEEPALIVE is the only message this class posts.
		MultiNetManager.instance().checkKeepAlive(TAG);
	}

	@Override
	public void onReceive(@NonNull Intent intent) {
		String action = intent.getAction();
		if (TextUtils.isEmpty(action))
			return;
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
				|| action.equals(PrivateConstant.KeepAlive_Action)) {// 网络改变
			// NONE from Tools.checkNetWorkType means no network is available.
			boolean enable = Tools.checkNetWorkType() != NetWorkType.NONE;
			// A transition from offline to online runs the check tagged with TAG. While still
			// online the check runs with a null tag, and while offline nothing runs.
			if (enable && !PrivateConstant.networkEnable) {
				MultiNetManager.instance().checkKeepAlive(TAG);
			} else {
				if (enable)
					MultiNetManager.instance().checkKeepAlive(null);
			}
			// The flag is updated after the comparison so that the next event can detect a
			// transition.
			PrivateConstant.networkEnable = enable;

		} else if (action.equals(APP_KeepAlive_Action)) {
			MultiNetManager.instance().checkKeepAlive(TAG);
		} else if (action.equals(PrivateConstant.KeepAliveStartTimer_Action)) {
			// Without a network the timer is stopped rather than started, so no keep-alive fires
			// while offline.
			if (PrivateConstant.networkEnable) {
				startKeepAliveTimer();
			} else {
				stopKeepAliveTimer();
			}
		} else if (action.equals(PrivateConstant.KeepAliveStopTimer_Action)) {
			stopKeepAliveTimer();
		} else if (action.equals(PrivateConstant.StopSDKService_Action)) {
			LogUtil.d(TAG, "stopService");
			stopSelf();
		} else if (action.equals(PrivateConstant.ClearApplication_Action)) {
			LogUtil.d(TAG, "clearApplication");
			clearAllRegisteredInfos();
		} else if (action.equals(PrivateConstant.StartUpLongTooth_Action)) {
			FixedThreadPool.startLongTooth();
		} else {
			LogUtil.d(TAG, "Ignore this LocalBroadCast : ", action);
		}
	}

	private ActivityManager getActivityManager() {
		if (mActivityManager == null)
			mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		return mActivityManager;
	}

	@SuppressWarnings("deprecation")
	private boolean isAppInBackground(@NonNull Context context) {
		ActivityManager activityManager = getActivityManager();
		boolean isInBackground = true;
		// API 21+ inspects running processes; older versions inspect the top task, since
		// getRunningTasks is deprecated.
		if (Build.VERSION.SDK_INT > 20) {
			// The app is not in the background if any foreground-importance process lists this
			// package; otherwise the default of true stands.
			for (RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
				// 只有处于前台 UI 的进程才算不在后台
				if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String pkgName : processInfo.pkgList) {
						if (pkgName.equals(context.getPackageName())) {
							isInBackground = false;
							// This break exits only the package loop, so the outer process loop
							// continues; the result stays false once set.
							break;// 已经检测到最前台这里就done了，退出吧
						}
					}
				}
			}
		}
		else {
			List<RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
			ComponentName componentName = null;
			if (taskInfo != null && taskInfo.size() > 0)
				componentName = taskInfo.get(0).topActivity;
			// Only the top activity of the single most recent task is compared with this package.
			if (componentName != null && componentName.getPackageName().equals(context.getPackageName())) {
				isInBackground = false;
			}
		}
		return isInBackground;
	}
}
