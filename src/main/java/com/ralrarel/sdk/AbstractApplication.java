/*
 * Holds the single application instance that the SDK reaches through a static getter. At startup
 * it decides whether this is the app's main process, and only there does it pick the event
 * publisher and start the core service. It keeps a locked list of live SDK activities that can all
 * be finished at once. Subclasses supply device and network settings through the abstract getters.
 * The other getters return defaults that a subclass may override: no EventBus index, no JSON
 * printing, customer id 0, no LongTooth properties and no customer responses.
 */
package com.ralrarel.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.beans.NetManagerType;
import com.ralrarel.sdk.core.PrivateConstant;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.core.service.SDKCoreService;
import com.ralrarel.sdk.publisher.AbstractPublisher;
import com.ralrarel.sdk.publisher.BroadCastPublisher;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Tools;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Application base of the SDK: the device settings its subclass gives, the publisher, and the
 * start of {@link SDKCoreService} in the main process.
 */
public abstract class AbstractApplication extends Application {

    private static final String TAG = "AbstractApplication";
    /**
     * Set in the constructor, so getContext returns null only before the framework has constructed
     * the application.
     */
    private static AbstractApplication sInstance;
    /**
     * Guarded by its own monitor; SDKBaseActivity adds itself in onCreate and removes itself in
     * onDestroy.
     */
    private final List<SDKBaseActivity> mActivitys = new ArrayList<>();

    public AbstractApplication() {
        // Set before any SDK class reads it (LogUtil and GsonUtil read it when they load).
        sInstance = this;
    }

    public static AbstractApplication getContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initApplication(isMainProcess());
    }

    /**
     * @param main true in the app's main process
     */
    protected void initApplication(boolean main) {
        if (main) {
            // the publisher installs the EventBus indexes before anything calls EventBus.getDefault
            getPublisher();
            startService(new Intent(this, SDKCoreService.class));
        }
    }

    private boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this process's entry by pid and compares its name with the package name, so any
        // other process name returns false. A missing system service, a missing process list or an
        // unlisted pid all fall through to true, the main-process assumption.
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == Process.myPid()) {
                    return getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    void addActivity(SDKBaseActivity activity) {
        synchronized (mActivitys) {
            mActivitys.add(activity);
        }
    }

    void removeActivity(SDKBaseActivity activity) {
        synchronized (mActivitys) {
            mActivitys.remove(activity);
        }
    }

    public void popAllActivitys() {
        List<SDKBaseActivity> activitys;
        synchronized (mActivitys) {
            // Copies and clears the list under the lock, then finishes the copies outside it.
            // Later removeActivity calls from finishing activities therefore cannot disturb the
            // loop, and the lock is not held while finish runs.
            activitys = new ArrayList<>(mActivitys);
            mActivitys.clear();
        }
        for (SDKBaseActivity activity : activitys) {
            activity.finish();
        }
    }

    public SubscriberInfoIndex[] getSubscriberIndexs() {
        return null;
    }

    public AbstractPublisher getPublisher() {
        // Uses the EventBus publisher when the class named by PrivateConstant.EventBusClassName
        // can be loaded, and the broadcast publisher otherwise.
        if (Tools.isExistClass(TAG, PrivateConstant.EventBusClassName)) {
            return EventBusPublisher.instance();
        }
        return BroadCastPublisher.instance();
    }

    public boolean DEBUG() {
        // Reads the debuggable flag of the installed application, so the result follows how the
        // package was built rather than a constant.
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean printJson() {
        return false;
    }

    public byte getCustomerId() {
        return (byte) 0;
    }

    public Properties getLTProperties() {
        return null;
    }

    public AbstractResponse processCustomerResponse(@NonNull String address, short command) {
        return null;
    }

    public abstract NetManagerType netManagerType();

    public abstract String[] getCryptCodeBook();

    public abstract byte getDevieType();

    public abstract int getIPV4Port();

    public abstract int getLTAppId();

    public abstract String getLTAppKey();

    public abstract int getLTDevId();

    public abstract byte getPnpUnitSubType();

    public abstract byte getPnpUnitType();

    public abstract byte getVersion();

    public abstract boolean autoPnp();
}
