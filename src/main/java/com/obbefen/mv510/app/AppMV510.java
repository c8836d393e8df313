/*
 * The Application subclass enables multidex as soon as its base context is attached. When
 * initApplication is called with main set to true, it installs the crash-logging handler, calls
 * UIUtils.closeAndroidPDialog and gives the logger its log file, zip file and zip password
 * settings. Push setup runs in either case and receives the main flag. It also supplies the
 * EventBus subscriber index, the customer id and the JSON printing flag that the base class asks
 * for.
 */
package com.obbefen.mv510.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;

import com.ralrarel.sdk.app.ag300.AG300Application;
import com.squareup.leakcanary.RefWatcher;
import com.obbefen.logger.Settings;
import com.obbefen.mv510.EventBusIndex;
import com.obbefen.mv510.pushcol.PushManager;
import com.obbefen.mv510.utils.Constants;
import com.obbefen.mv510.utils.UIUtils;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

public class AppMV510 extends AG300Application {

	private static final String TAG = "AppMV510";

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install comes after super.attachBaseContext because it needs the attached base
		// context.
		MultiDex.install(this);
	}

	@Override
	protected void initApplication(boolean main) {
		super.initApplication(main);

		if (main) {
			APPHandler.installDefault();
			//去除Android 9.0 dialog第三方接口警告
			UIUtils.closeAndroidPDialog();
			//日志记录组件设置
			setupLoggerProperties();
			//LeakCanary
			installLeakCanary();
		}

		//推送模块初始化
		PushManager.init(this, main);
	}

	/**
	 * 日志记录器配置
	 */
	private static void setupLoggerProperties() {
		Settings.set("com.obbefen.logger.log_file_path", Constants.LOG_FILE_PATH);
		Settings.set("com.obbefen.logger.zip_file_path", Constants.LOG_ZIP_FILE_PATH);
		Settings.set("com.obbefen.logger.zip_file_pwd", "YOUR_ZIP_FILE_PASSWORD");
	}

	/**
	 * LeakCanary
	 */
	private static RefWatcher mRefWatcher;

	private void installLeakCanary() {
	}

	/**
	 * 观察者
	 */
	public static void refWatcherWatch(@NonNull Object object) {
		// Does nothing while mRefWatcher is null.
		if (mRefWatcher != null) {
			mRefWatcher.watch(object);
		}
	}

	@Override
	public SubscriberInfoIndex[] getSubscriberIndexs() {
		return new SubscriberInfoIndex[]{
				new EventBusIndex()
		};
	}

	@Override
	public byte getCustomerId() {
		return Constants.MV510_CUSTOMER_ID;
	}

	@Override
	public boolean printJson() {
		return false;
	}
}
