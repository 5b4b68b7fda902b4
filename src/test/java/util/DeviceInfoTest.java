/*
 * Checks DeviceInfo's string helpers and AppInfo's manifest reads under the Robolectric
 * application.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** The digest's name is a hidden string, empty here: the bytes are hex-coded undigested. */
    @Test
    public void hashStringHexCodesTheBytes() {
        // 'a' and 'b' are bytes 0x61 and 0x62, so the result is their lowercase two-digit hex, in
        // order.
        assertEquals("6162", DeviceInfo.hashString("ab"));
    }

    @Test
    public void hexSuffixIsEmptyOrUpToTwoLowerHexDigits() {
        // Accepted means empty, or one or two characters from 0-9 and a-f. Three characters, g and
        // uppercase A are refused.
        assertTrue(DeviceInfo.isValidHexSuffix(""));
        assertTrue(DeviceInfo.isValidHexSuffix("a1"));
        assertFalse(DeviceInfo.isValidHexSuffix("abc"));
        assertFalse(DeviceInfo.isValidHexSuffix("g"));
        assertFalse(DeviceInfo.isValidHexSuffix("A"));
    }

    @Test
    public void appInfoReadsTheManifest() {
        // These are the values the test build's manifest gives: version 1.0, code 1, not
        // debuggable, package com.android.game.
        assertEquals("1.0", AppInfo.getVersionName(context));
        assertEquals(1, AppInfo.getVersionCode(context));
        assertFalse(AppInfo.isDebug(context));
        assertEquals("com.android.game", AppInfo.getPackageName(context));
    }
}
