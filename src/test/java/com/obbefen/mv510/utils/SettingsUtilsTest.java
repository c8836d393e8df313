/*
 * Checks that saving null for a gateway address removes the setting stored under it, so a later
 * read returns null instead of the earlier object.
 */
package com.obbefen.mv510.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obbefen.mv510.beans.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The alarm notify settings kept per gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsUtilsTest {

    @Test
    public void savingNoSettingForgetsTheStoredOne() {
        SettingsUtils.saveSetting("1000.13.0.0.5", new Setting("1000.13.0.0.5"));
        // Asserting the stored value first shows the later null comes from the removal and not
        // from an entry that was never written.
        assertNotNull(SettingsUtils.readSetting("1000.13.0.0.5"));
        SettingsUtils.saveSetting("1000.13.0.0.5", null);
        assertNull(SettingsUtils.readSetting("1000.13.0.0.5"));
    }
}
