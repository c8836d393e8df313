package com.obbefen.mv510.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;

import org.robolectric.RuntimeEnvironment;

/**
 * The way to the alarm screens: sign in from the launcher, open the gateway's real-time screen and
 * pick an entry of its title menu, as a user does.
 */
final class AlarmSteps {
    private AlarmSteps() {
    }

    /** Signs in with the stand-in's account and opens the real-time screen. */
    static RealTimeActivity openRealTime() throws Exception {
        TestApp.begin();
        // signIn returns the device list that the sign-in leads to.
        return openRealTime(LoginActivityTest.signIn("Plant A"));
    }

    /** The device list row opens the real-time screen once the gateway's devices are in. */
    static RealTimeActivity openRealTime(DeviceListActivity list) throws Exception {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Clicks the first row on each pass until the real-time screen is on top, for up to 30000
        // ms stretched fourfold.
        assertTrue(TestApp.waitFor(() -> {
            if (TestApp.top() instanceof RealTimeActivity) return true;
            if (rows.getChildCount() > 0) rows.getChildAt(0).performClick();
            return false;
        }, 30000));
        return (RealTimeActivity) TestApp.top();
    }

    /** Opens one entry of the real-time title menu and returns the screen it starts. */
    static <T extends Activity> T menu(RealTimeActivity realTime, int itemId, Class<T> screen) throws Exception {
        // The title opens a popup, which Robolectric records as its latest popup window.
        realTime.findViewById(R.id.title_title).performClick();
        // Throws if no popup has been shown.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(itemId).performClick();
        assertTrue(TestApp.waitFor(() -> screen.isInstance(TestApp.top()), 5000));
        return screen.cast(TestApp.top());
    }

    /** Waits until the list shows at least n rows. */
    static RecyclerView rows(Activity a, int listId, int n) throws Exception {
        RecyclerView list = a.findViewById(listId);
        // At least n, so extra rows still pass.
        assertTrue(TestApp.waitFor(() -> list.getChildCount() >= n, 15000));
        return list;
    }
}
