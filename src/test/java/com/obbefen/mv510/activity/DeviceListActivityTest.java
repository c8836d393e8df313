/*
 * Tests the launcher's device list when an account is already saved. launchWithSavedAccount, which
 * other tests also use, saves the account before launch and waits for its row to come online. One
 * test checks the row's alias. The other opens the drawer, checks the version text, and walks each
 * of the four items to its screen and back. begin and end around each test reset TestApp's screens
 * and remove the saved accounts.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.utils.AccountUtils;
import com.ralrarel.sdk.beans.SimpleAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device list (launcher) with a saved account: it registers again on start and shows its
 * status; the drawer opens the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.begin();
    }

    @After
    public void tearDown() throws Exception {
        // Finishes all screens and removes and unregisters the saved accounts, so the next test
        // starts with none.
        TestApp.end();
    }

    /** Launches the app with the stand-in's account saved, and waits until its row is online. */
    public static DeviceListActivity launchWithSavedAccount(String alias) throws InterruptedException {
        // The account is saved before launch, so the list finds it on its first start.
        AccountUtils.saveAccount(new SimpleAccount(TestApp.USER, TestApp.PASSWORD, TestApp.GATEWAY_ID, alias));
        DeviceListActivity list = (DeviceListActivity) TestApp.launcher();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Online here means exactly one row whose texts lack "Offline". waitFor stretches the 20 s
        // limit fourfold.
        assertTrue(TestApp.waitFor(() -> rows.getChildCount() == 1
                && !TestApp.texts(rows.getChildAt(0)).contains("Offline"), 20000));
        return list;
    }

    @Test
    public void savedAccountRegistersAgainWhenTheAppStarts() throws Exception {
        DeviceListActivity list = launchWithSavedAccount("Plant A");
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals("Plant A", TestApp.texts(rows.getChildAt(0)).get(0));
        assertTrue(TestApp.top() instanceof DeviceListActivity);
    }

    @Test
    public void drawerOpensTheOtherScreens() throws Exception {
        DeviceListActivity list = launchWithSavedAccount("Plant A");
        // In this test the title's back button is what opens the drawer.
        list.findViewById(R.id.title_back).performClick();
        DrawerLayout drawer = list.findViewById(R.id.drawerLayout);
        // the slide runs as the drawer is drawn (computeScroll)
        assertTrue(TestApp.waitFor(() -> {
            // Calling computeScroll advances the slide, which otherwise only moves while the
            // drawer is drawn.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        }, 3000));
        NavigationView nav = list.findViewById(R.id.menu_nav);
        assertEquals("V1.0.9", ((TextView) nav.findViewById(R.id.nav_version_tv)).getText().toString());

        // The three arrays line up by index: the menu item, the screen it starts, and that
        // screen's title text.
        int[] items = {R.id.nav_menu_devices_btn, R.id.nav_menu_add_btn, R.id.nav_menu_feedback_btn, R.id.nav_menu_notifies_btn};
        Class<?>[] screens = {DevicesManagerActivity.class, AddDeviceActivity.class, FeedBackActivity.class, NotifySetupActivity.class};
        String[] titles = {"Accounts", "Add account", "Feedback", "Notifications"};
        for (int i = 0; i < items.length; i++) {
            // Triggers the item as a tap would, with no flags.
            nav.getMenu().performIdentifierAction(items[i], 0);
            Class<?> screen = screens[i];
            assertTrue(screen.getSimpleName(), TestApp.waitFor(() -> screen.isInstance(TestApp.top()), 5000));
            Activity top = TestApp.top();
            assertEquals(titles[i], ((TextView) top.findViewById(R.id.title_title)).getText().toString());
            // Back finishes the screen; the wait then relies on idle() destroying it and resuming
            // the list underneath before the next item.
            top.onBackPressed();
            assertTrue(TestApp.waitFor(() -> TestApp.top() == list, 5000));
        }
    }
}
