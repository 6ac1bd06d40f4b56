/*
 * Robolectric tests for UtilWifi against the test application's shadow WifiManager. They seed a
 * fake connection and DHCP data and read them back through getWifiInfo as key-value rows. They
 * also check the static frequency and signal helpers, and drive setWifi, the Wi-Fi lock and the
 * hotspot broadcast lookup.
 */
package com.quavotro.lib.utils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.net.wifi.WifiManager;

import com.quavotro.lib.security.android.Permissions;
import com.quavotro.lib.utils.android.UtilWifi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilWifiTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    /**
     * Collects getWifiInfo's rows, each a key then a value, into a map; a repeated key keeps its
     * last value.
     */
    private HashMap<String, String> info(UtilWifi wifi) {
        HashMap<String, String> map = new HashMap<>();
        for (String[] row : wifi.getWifiInfo()) map.put(row[0], row[1]);
        return map;
    }

    @Test
    public void connectionDetailsFollowTheLocationPermission() {
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSSID("Home");
        shadowOf(connection).setFrequency(2437);
        shadowOf(connection).setRssi(-55);
        shadowOf(wm).setConnectionInfo(connection);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101a8c0;
        shadowOf(wm).setDhcpInfo(dhcp);
        UtilWifi wifi = new UtilWifi(app, new Permissions(app));
        wifi.setMessagePermissions("Location permission needed");

        // Without ACCESS_FINE_LOCATION only the SSID is replaced by the message; frequency 2437
        // still gives channel 6, since 2412 + 5 × (6 − 1) = 2437.
        HashMap<String, String> denied = info(wifi);
        assertEquals("Location permission needed", denied.get(UtilWifi.KEY_SSID));
        assertEquals("6", denied.get(UtilWifi.KEY_CHANNEL));
        assertEquals("100 %", denied.get(UtilWifi.KEY_SIGNAL_LEVEL));
        assertEquals("192.168.1.1", denied.get(UtilWifi.KEY_GATEWAY));

        // The same instance now returns the real SSID, so the permission is checked on each
        // getWifiInfo call, not at construction.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("\"Home\"", info(wifi).get(UtilWifi.KEY_SSID));
    }

    @Test
    public void channelsAndLevels() {
        // 2.4 GHz channels step 5 MHz from 2412, 2484 is the odd channel 14, and a frequency in no
        // band gives -1.
        assertEquals(1, UtilWifi.convertFrequencyToChannel(2412));
        assertEquals(13, UtilWifi.convertFrequencyToChannel(2472));
        assertEquals(14, UtilWifi.convertFrequencyToChannel(2484));
        assertEquals(36, UtilWifi.convertFrequencyToChannel(5180));
        assertEquals(-1, UtilWifi.convertFrequencyToChannel(3000));
        assertEquals(0, UtilWifi.calculateSignalLevel(-100, 5));
        assertEquals(4, UtilWifi.calculateSignalLevel(-50, 5));
    }

    @Test
    public void wifiOnOffLockAndHotspot() {
        UtilWifi wifi = new UtilWifi(app);
        assertFalse(wifi.setWifi(app, false, false));
        assertTrue(wifi.setWifi(app, false, true));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        wifi.lock("test");
        assertTrue(wifi.wifiLock.isHeld());
        // unlock clears the field, so the lock is kept here to check that it was released.
        WifiManager.WifiLock lock = wifi.wifiLock;
        wifi.unlock();
        assertFalse(lock.isHeld());
        assertNull(wifi.wifiLock);

        assertNull(UtilWifi.getBroadcastAddressHotspot(app));
    }
}
