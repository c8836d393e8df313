/*
 * Tests the account manager screen with Robolectric. Both tests start from a device list holding
 * one saved account, "Plant A", open the manager through the navigation handler, and then act on
 * that single row: a tap on the content layer opens the edit screen, and a swipe followed by a tap
 * on the menu layer deletes the account. TestApp.begin and TestApp.end run around each test.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.utils.AccountUtils;
import com.obbefen.mv510.widget.MySwipeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account manager: lists the accounts, a tap edits one, swipe-delete unregisters it and goes
 * back to sign-in when none is left.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesManagerActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.begin();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.end();
    }

    /**
     * Shared opening path for both tests. It returns the manager's only row once the list has
     * exactly one child whose first text is the alias. Both waits poll for up to 5 seconds,
     * because the rows are read after the activity reaches the top.
     */
    private static View openManagerRow() throws InterruptedException {
        DeviceListActivity list = DeviceListActivityTest.launchWithSavedAccount("Plant A");
        // Calls the activity's own navigation handler with the devices menu item, so the drawer
        // never has to be opened or tapped.
        list.onNavigationItemSelected(((android.support.design.widget.NavigationView)
                list.findViewById(R.id.menu_nav)).getMenu().findItem(R.id.nav_menu_devices_btn));
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof DevicesManagerActivity, 5000));
        RecyclerView rows = TestApp.top().findViewById(R.id.recycler_view);
        assertTrue(TestApp.waitFor(() -> rows.getChildCount() == 1, 5000));
        assertEquals("Plant A", TestApp.texts(rows.getChildAt(0)).get(0));
        return rows.getChildAt(0);
    }

    @Test
    public void tapEditsTheAccount() throws Exception {
        // The tap goes to the content layer inside the swipe layout. The menu layer is only tapped
        // in the delete test.
        openManagerRow().findViewById(R.id.swipe_content_layout).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof AddDeviceActivity, 5000));
        AddDeviceActivity edit = (AddDeviceActivity) TestApp.top();
        assertEquals("Edit account", ((TextView) edit.findViewById(R.id.title_title)).getText().toString());
        EditText server = edit.findViewById(R.id.login_server_tv);
        assertEquals(TestApp.GATEWAY_ID, server.getText().toString());
        // In edit mode the gateway address is filled in from the account but is disabled, while
        // the alias stays editable.
        assertFalse("the address of an account is kept", server.isEnabled());
        assertEquals("Plant A", ((EditText) edit.findViewById(R.id.login_alias_tv)).getText().toString());
    }

    @Test
    public void swipeDeleteOfTheLastAccountGoesBackToSignIn() throws Exception {
        View row = openManagerRow();
        MySwipeLayout swipe = row.findViewById(R.id.swipeLayout);
        // A down event at x=300, a scroll by the full width of the menu layer, and an up event at
        // x=100 within 100 ms leave the layout opened. The scrollTo call replaces the move events
        // that a real drag would send.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
        swipe.scrollTo(row.findViewById(R.id.swipe_menu_layout).getWidth(), 0);
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 20, 0));
        row.findViewById(R.id.swipe_menu_layout).performClick();
        // The wait here is 10 seconds. Deleting the last account must end on sign-in, and
        // AccountUtils must then report that no account is stored.
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof LoginActivity, 10000));
        assertFalse(AccountUtils.hasAccounts());
    }
}
