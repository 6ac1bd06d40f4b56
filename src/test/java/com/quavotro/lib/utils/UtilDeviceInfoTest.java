/*
 * Checks UtilDeviceInfo's device id, a [type, value] pair that prefers the telephony id, then
 * ANDROID_ID, then a random value kept in Preferences. It also checks that the hex and
 * pipe-separated text forms parse back to the same details.
 */
package com.quavotro.lib.utils;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.security.core.Sha1;
import com.quavotro.lib.utils.android.UtilDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilDeviceInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void idFallsBackFromTelephonyToAndroidIdToStoredUuid() {
        // Clearing ANDROID_ID while there is no telephony id forces type 3, the random fallback.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        String[] random = new UtilDeviceInfo(new Preferences(app)).getId();
        assertEquals("3", random[0]);
        // A new instance over the same Preferences returns the same pair, so the random value is
        // stored, not made anew.
        assertArrayEquals(random, new UtilDeviceInfo(new Preferences(app)).getId());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Type 2 carries the Sha1 hash of ANDROID_ID rather than the raw value.
        assertArrayEquals(new String[]{"2", Sha1.getHash("a1b2c3")}, new UtilDeviceInfo(new Preferences(app)).getId());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Once telephony has a device id, it wins over ANDROID_ID as type 1.
        assertArrayEquals(new String[]{"1", Sha1.getHash("356938035643809")}, new UtilDeviceInfo(new Preferences(app)).getId());
    }

    @Test
    public void binaryAndTextFormsReadBack() {
        UtilDeviceInfo info = new UtilDeviceInfo(new Preferences(app));
        String hex = info.encode(app);
        // The encoding is lowercase hex only, with no separators.
        assertTrue(hex.matches("[0-9a-f]+"));
        UtilDeviceInfo.DeviceInfo decoded = info.decode(hex);
        assertEquals(app.getPackageName(), decoded.getAppPackageName());
        assertEquals(info.getId()[1], decoded.getDeviceId());
        assertEquals(android.os.Build.MODEL, decoded.getDeviceModel());

        String text = info.toString(app);
        // Nine separators mean ten fields.
        assertEquals(9, text.chars().filter(c -> c == '|').count());
        UtilDeviceInfo.DeviceInfo parsed = info.parse(text);
        assertEquals(android.os.Build.MANUFACTURER, parsed.getDeviceManufacturer());
        assertEquals(android.os.Build.VERSION.SDK_INT, parsed.getOsSdk());
        assertEquals(Byte.parseByte(info.getId()[0]), parsed.getTypeDeviceId());

        // Dropping the last field leaves nine, which parse rejects.
        assertThrows(IllegalArgumentException.class, () -> info.parse(text.substring(0, text.lastIndexOf('|'))));
    }
}
