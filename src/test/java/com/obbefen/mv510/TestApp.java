package com.obbefen.mv510;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.utils.AccountUtils;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.publisher.EventBusPublisher;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.longtooth.LongToothServer;

/**
 * Shared by the app's tests and the start command: the LongTooth stand-in on 127.0.0.1 (once per
 * JVM) with the settings that point the app at it, the run-time permissions granted, and a small
 * "system" that does under Robolectric what Android would: runs the main looper with its clock,
 * starts and stops the services the app asks for, launches the app's own activities it starts
 * (pausing the one below, destroying finished ones, resuming the one under them). Intents for
 * other apps (e-mail chooser, phone call) are kept in {@link #external}.
 */
public final class TestApp {
    /** The gateway account of stubs/longtooth-server/gateway.json. */
    public static final String GATEWAY_ID = "1000.13.0.0.5";
    /**
     * Sign-in values the tests use together with GATEWAY_ID.
     */
    public static final String USER = "100";
    public static final String PASSWORD = "ag300pw";

    private static LongToothServer server;
    /**
     * Activities started by the app, bottom first; the last entry is the one in front.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One controller per Service class name, reused by later starts as on Android.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * IntentService threads; each controller is destroyed once its thread has ended.
     */
    private static final Map<Thread, IntentServiceController<? extends IntentService>> workers = new HashMap<>();
    public static final List<Intent> external = new ArrayList<>();

    private TestApp() {
    }

    /** Starts the stand-in (once), sets the app's settings and grants the permissions. */
    public static synchronized LongToothServer begin() throws Exception {
        if (server == null) {
            // With port 0 the system picks a free port.
            server = LongToothServer.start(Integer.getInteger("standin.port", 0),
                    new File("stubs/longtooth-server/gateway.json"));
            System.setProperty("longtooth.register.host", "127.0.0.1");
            System.setProperty("longtooth.register.port", String.valueOf(server.getPort()));
            // An app key given on the command line is kept.
            if (System.getProperty("longtooth.app.key") == null) {
                System.setProperty("longtooth.app.key", "00");
            }
        }
        // Any value routes Robolectric's log to standard output.
        if (System.getenv("TESTAPP_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        wakeEventBus();
        // Forgets the controllers of an earlier test without finishing them; end does the
        // finishing.
        stack.clear();
        services.clear();
        workers.clear();
        external.clear();
        // Granted up front, so permission checks pass without a dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE);
        return server;
    }

    /**
     * Robolectric empties the main looper between tests. When that drops the message EventBus's
     * main-thread poster had sent itself, the poster stays "active" and holds every later
     * main-thread event of the JVM, so it is sent a fresh one.
     */
    private static void wakeEventBus() throws ReflectiveOperationException {
        EventBusPublisher.instance();
        Field field = EventBus.class.getDeclaredField("mainThreadPoster");
        field.setAccessible(true);
        Handler poster = (Handler) field.get(EventBus.getDefault());
        // When the poster handles this message and finds its queue empty, it becomes inactive
        // again.
        poster.sendMessage(poster.obtainMessage());
    }

    /**
     * Closes what the test left open, forgets the saved accounts and unregisters them (the app and
     * the SDK keep them per JVM, and a JVM runs all tests of a class).
     */
    public static void end() throws InterruptedException {
        // Only marks the activities as finishing; the idle passes in waitFor destroy them.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
        }
        // The result is not checked, so cleanup goes on even if some activities are left after the
        // 20 s.
        waitFor(stack::isEmpty, 5000);
        List<String> addresses = new ArrayList<>();
        // A copy, because removing accounts changes the list being walked.
        for (SimpleAccount account : new ArrayList<>(AccountUtils.getAccounts())) {
            addresses.add(account.getAddress());
            AccountUtils.removeAccount(account);
        }
        // The gateway is unregistered even when no saved account holds it.
        addresses.add(GATEWAY_ID);
        DataManager.getInstance().unregister(addresses.toArray(new String[0]));
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        EventBusPublisher.removeAllStickyEvent();
        // One pass, so main-looper work from the teardown runs before the next test.
        idle();
    }

    /** All texts shown in the view's tree, in order (an empty field's hint stands for its text). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Views that are GONE or INVISIBLE are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // The hint counts only when the text is empty; with no hint, the view adds nothing.
            if (text.length() == 0 && ((TextView) view).getHint() != null) {
                text = ((TextView) view).getHint();
            }
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Opens the manifest's launcher activity, as tapping the app icon does. */
    public static Activity launcher() {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest has no launcher activity, and start then fails.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null) {
            // The current top is paused and stopped before the new one is created, as Android
            // does.
            top.windowFocusChanged(false).pause().stop();
        }
        try {
            // Only explicit intents work here: the component's class is loaded by name.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the new activity through create, start and resume until it is visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            stack.add(controller);
            controller.windowFocusChanged(true);
            return (T) controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** One pass of the "system": about 20 ms of main-looper time, services, activities. */
    public static void idle() {
        // Moves the main looper's clock on 20 ms and runs the messages that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        Intent intent;
        // Stops are handled before starts, so a stop and a start in the same pass leave a new
        // instance.
        while ((intent = app.getNextStoppedService()) != null) {
            // Names not in the map, such as IntentServices, are ignored.
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        while ((intent = app.getNextStartedService()) != null) {
            startService(intent);
        }
        // A copy of the keys, because ended workers are removed inside the loop.
        for (Thread worker : new ArrayList<>(workers.keySet())) {
            if (!worker.isAlive()) {
                // onDestroy runs on the main thread once the worker thread has ended.
                workers.remove(worker).destroy();
            }
        }
        // Walks from the top down, so removing an entry keeps the indices below it valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                stack.remove(i);
                // After the removal, i equals the size only if the entry was the last one.
                boolean wasTop = i == stack.size();
                if (wasTop) {
                    controller.windowFocusChanged(false).pause();
                }
                controller.stop().destroy();
                // The one underneath resumes only if no new activity is waiting; a waiting one
                // goes on top in the loop below.
                if (wasTop && !stack.isEmpty() && app.peekNextStartedActivity() == null) {
                    stack.get(stack.size() - 1).restart().resume().windowFocusChanged(true);
                }
            }
        }
        while ((intent = app.getNextStartedActivity()) != null) {
            // Implicit intents and intents for other packages are kept, not launched.
            if (intent.getComponent() == null
                    || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                external.add(intent);
            } else {
                start(intent);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
            if (IntentService.class.isAssignableFrom(cls)) {
                // like Android: the intent is handled on a worker thread, onDestroy runs on the main one
                IntentServiceController<? extends IntentService> controller =
                        Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create();
                IntentService service = controller.get();
                // Each intent gets its own service instance and thread. A failure in
                // onHandleIntent ends the thread, and the next pass destroys the service.
                Thread worker = new Thread(() -> {
                    try {
                        // Reached through reflection because onHandleIntent is protected.
                        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                        handle.setAccessible(true);
                        handle.invoke(service, intent);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }, name);
                worker.start();
                workers.put(worker, controller);
                return;
            }
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                // Created once per name: onCreate runs once, and onStartCommand runs on every
                // start.
                controller = Robolectric.buildService(cls, intent).create();
                services.put(name, controller);
            }
            // Every start passes flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether LongTooth has started (a user signs in only once the app has been up a moment). */
    public static boolean longToothStarted() {
        try {
            // Read through reflection, because neither the method nor the field is public.
            Class<?> cls = Class.forName("com.ralrarel.sdk.core.LongToothProcessor");
            Method instance = cls.getDeclaredMethod("instance");
            instance.setAccessible(true);
            Field started = cls.getDeclaredField("isLongToothStarted");
            started.setAccessible(true);
            return started.getBoolean(instance.invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the "system" until the condition holds or the time (real milliseconds) is up. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // stretched fourfold: a shared two-core machine runs the engine's threads slowly
        long end = System.currentTimeMillis() + 4 * timeoutMillis;
        while (true) {
            // A pass runs before the first check; the condition may itself act, for example by
            // clicking.
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Checked after the condition, so a condition that holds at the deadline still counts.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
