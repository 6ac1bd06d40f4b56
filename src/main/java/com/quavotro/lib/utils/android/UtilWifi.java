package com.quavotro.lib.utils.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.quavotro.lib.security.android.Permissions;
import com.quavotro.lib.utils.core.UtilString;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Utility class for common Wi-Fi settings.
 */
public class UtilWifi {

    public static final String DEFAULT_IP_HOTSPOT = "192.168.43.1";

    public static final String KEY_SSID = "SSID";
    public static final String KEY_BSSID = "BSSID";
    public static final String KEY_MAC = "MAC";
    public static final String KEY_IP = "IP";
    public static final String KEY_SERVER_ADDRESS = "SERVER_ADDRESS";
    public static final String KEY_DNS1 = "DNS1";
    public static final String KEY_DNS2 = "DNS2";
    public static final String KEY_GATEWAY = "GATEWAY";
    public static final String KEY_NETMASK = "NETMASK";
    public static final String KEY_NETWORK_ID = "NETWORK_ID";
    public static final String KEY_LINK_SPEED = "LINK_SPEED";
    public static final String KEY_FREQUENCY = "FREQUENCY";
    public static final String KEY_CHANNEL = "CHANNEL";
    public static final String KEY_SIGNAL_LEVEL = "LEVEL";

    /** Wifi Lock */
    public volatile WifiManager.WifiLock wifiLock;

    private ArrayList<String[]> array = new ArrayList<String[]>();

    private WifiManager wifiManager;
    private NetworkInfo networkInfo;
    private Context context;
    private Permissions perms;

    private String messagePermissions;
    private String messageLocationEnabledNeeded;

    public static boolean isLocationEnabledForSsid(Context context) {
        // From API 27 the SSID is only readable with location services on; below that this always
        // returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return UtilSystemAndroid.isLocationEnabled(context);
        }
        return true;
    }

    public UtilWifi(Context context) {
        this(context, null);
    }

    public UtilWifi(Context context, Permissions perms) {
        createWifiManager(context, perms);
    }

    @SuppressWarnings("deprecation")
    private WifiManager createWifiManager(Context context, Permissions perms) {
        this.context = context;
        // From API 24 the Wi-Fi service is fetched through the application context, so the manager
        // does not hold the caller's context; if it is null the given context is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                this.context = appContext;
            }
        }
        this.perms = perms;
        // The manager is only looked up once per instance.
        if (wifiManager == null) {
            wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    public boolean pingAccessPoint(Context context) {
        boolean pingAccessPoint = false;
        try {
            if (wifiManager != null) {
                // Returns false when there is no manager or the call throws.
                pingAccessPoint = wifiManager.pingSupplicant();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return pingAccessPoint;
    }

    /**
     * Get wifi info.
     *
     * @return List of key/value pairs describing the current Wi-Fi connection
     */
    public ArrayList<String[]> getWifiInfo() {
        if (wifiManager != null) {
            // The same list instance is cleared and refilled on every call, so a list returned
            // earlier changes when this runs again.
            array.clear();
            WifiInfo winfo = wifiManager.getConnectionInfo();
            // With 101 levels the result runs 0..100, so RSSI at or below -100 dBm shows "0 %" and
            // at or above -55 dBm shows "100 %"; -70 dBm gives level 66, about 66 %.
            float level = (float) calculateSignalLevel(winfo.getRssi(), 100 + 1) / 100 * 100;
            array.add(new String[]{KEY_SIGNAL_LEVEL, (int) level + " %"});
            int ipAddress = winfo.getIpAddress();
            // Zero means no address is assigned, so the entry is left out.
            if (ipAddress != 0) {
                array.add(new String[] {KEY_IP, getIpAddress(ipAddress)});
            }
            int linkSpeed = winfo.getLinkSpeed();
            if (linkSpeed > 0) {
                array.add(new String[] {KEY_LINK_SPEED, linkSpeed + " Mbps"});
            }
            String ssid = "";
            boolean permissionsRequired = false;
            boolean isLocationEnabledForSsid = isLocationEnabledForSsid(context);
            // A missing location permission takes precedence over disabled location services, and
            // the flag is kept so the BSSID step below picks the same message. With no message
            // set, the SSID stays empty and no SSID entry is added.
            if (perms != null && !perms.isGranted(Permissions.Permission.AccessFineLocation)) {
                if (!TextUtils.isEmpty(messagePermissions)) {
                    ssid = messagePermissions;
                }
                permissionsRequired = true;
            } else if (!isLocationEnabledForSsid) {
                if (!TextUtils.isEmpty(messageLocationEnabledNeeded)) {
                    ssid = messageLocationEnabledNeeded;
                }
            } else {
                ssid = winfo.getSSID();
            }
            if (!UtilString.isEmpty(ssid)) {
                array.add(new String[] { KEY_SSID, ssid });
            }
            String bssid = winfo.getBSSID();
            // The system reports this placeholder address when the real BSSID is hidden
            if (TextUtils.isEmpty(bssid) || "02:00:00:00:00:00".equals(bssid)) {
                // Mirrors the SSID precedence; if the matching message is not set, the placeholder
                // or empty BSSID is kept as is.
                if (permissionsRequired) {
                    if (!TextUtils.isEmpty(messagePermissions)) {
                        bssid = messagePermissions;
                    }
                } else if (!isLocationEnabledForSsid && !TextUtils.isEmpty(messageLocationEnabledNeeded)) {
                    bssid = messageLocationEnabledNeeded;
                }
            }
            if (!UtilString.isEmpty(bssid)) {
                array.add(new String[] { KEY_BSSID, bssid });
            }
            // MAC address is only read below API 23.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                String mac = winfo.getMacAddress();
                if (!UtilString.isEmpty(mac)) {
                    array.add(new String[] {KEY_MAC, mac});
                }
            }
            int networkId = winfo.getNetworkId();
            // -1 means the connection has no configured network.
            if (networkId != -1) {
                array.add(new String[] {KEY_NETWORK_ID, String.valueOf(networkId)});
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int frequency = winfo.getFrequency();
                if (frequency > 0) {
                    array.add(new String[] {KEY_FREQUENCY, frequency + " MHz"});
                    int channel = convertFrequencyToChannel(frequency);
                    if (channel != -1) {
                        array.add(new String[] { KEY_CHANNEL , String.valueOf(channel) });
                    }
                }
            }
            // DHCP entries always follow the connection entries; each is skipped when its value is
            // zero.
            addDhcpInformation();
        }
        return array;
    }

    public Permissions getPermissions() {
        return perms;
    }

    public void setPermissions(Permissions perms) {
        this.perms = perms;
    }

    /** Get more advance Wifi configurations */
    private void addDhcpInformation() {
        DhcpInfo winfo = wifiManager.getDhcpInfo();
        if (winfo.serverAddress != 0) {
            array.add(new String[] {KEY_SERVER_ADDRESS, getIpAddress(winfo.serverAddress)});
        }
        if (winfo.dns1 != 0) {
            array.add(new String[] {KEY_DNS1, getIpAddress(winfo.dns1)});
        }
        if (winfo.dns2 != 0) {
            array.add(new String[] {KEY_DNS2, getIpAddress(winfo.dns2)});
        }
        if (winfo.gateway != 0) {
            array.add(new String[] {KEY_GATEWAY, getIpAddress(winfo.gateway)});
        }
        if (winfo.netmask != 0) {
            array.add(new String[] {KEY_NETMASK, getIpAddress(winfo.netmask)});
        }
    }

    /**
     * Check whether Wi-Fi is enabled.
     *
     * @return True, Wi-Fi is enabled; otherwise, false
     */
    public boolean isWifiEnabled() {
        if (wifiManager != null) {
            return wifiManager.isWifiEnabled();
        }
        return false;
    }

    /**
     * Return whether Wi-Fi is enabled or disabled.
     * <p>
     * @see #setWifi(Context, boolean, boolean)
     * @param context The context.
     * @return True if Wi-Fi is enabled or false otherwise.
     */
    public static boolean isWiFiEnabled(Context context) {
        @SuppressLint("WifiManagerLeak")
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return (manager.getConnectionInfo() != null && manager.isWifiEnabled());
    }

    public static boolean isWiFiApEnabled(Context context) {
        // Every failure of the reflective call is treated as hotspot disabled.
        try {
            if (isWiFiApEnabledReflect(context)) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static boolean isWiFiApEnabledReflect(Context context) throws Throwable {
        @SuppressLint("WifiManagerLeak")
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Calls a hidden WifiManager method by reflection; any lookup or invoke failure is thrown
        // to the caller.
        Method method = manager.getClass().getDeclaredMethod("isWifiApEnabled");
        method.setAccessible(true);
        return (Boolean) method.invoke(manager);
    }

    /**
     * Returns a constant indicating the state of the WifiManager. E.g.: WifiManager.WIFI_STATE_DISABLING.
     * @return the state of the WifiManager.
     */
    public int getWifiState() {
        // Reports unknown when no manager could be obtained.
        return wifiManager != null ? wifiManager.getWifiState() : WifiManager.WIFI_STATE_UNKNOWN;
    }

    /**
     * Enables/disable wireless network.
     * If the state can not be changed and {@code enableSettings} is set, the Wi-Fi settings will be opened
     * letting the user to make this action.
     * <p>
     * @param context        The context is to ask the system for changing the state of the device.
     * @param enable         Set to True it for enabling and False for disabling
     * @param enableSettings Set to True if {@link android.provider.Settings} will be opened.
     * @return True if the state has been changed correctly; otherwise, false.
     * @see #isWiFiEnabled
     */
    public boolean setWifi(Context context, boolean enable, boolean enableSettings) {
        boolean changed = false;
        // The radio is only toggled below API 29; from API 29 changed stays false, so the Wi-Fi
        // settings open when enableSettings is set.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && wifiManager != null) {
            // The sleep policy is written before the state change, and its failures never stop the
            // toggle.
            setWifiPolicy(context, enable);
            changed = wifiManager.setWifiEnabled(enable);
        }
        if (!changed && enableSettings) {
            return UtilSystemAndroid.showSettingsWifi(context);
        }
        return changed;
    }

    /**
     * Get the network ip address WIFI
     *
     * @return The ip address
     */
    public String getWifiIpAddress() {
        String ip = null;
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ip = getIpAddress(wifiInfo.getIpAddress());
        }
        return ip;
    }
    
    public static String getIpAddress(int ipAddress) {
        return Formatter.formatIpAddress(ipAddress);
    }

    /**
     * Check if available WIFI network interface is connecting
     * <p>
     * Requires {@link android.Manifest.permission#ACCESS_NETWORK_STATE} permission in AndroidManifest.xml
     *
     * @param context The context can not be null
     * @return True if {@link NetworkInfo} is connecting; otherwise false
     */
    public boolean isWifiConnecting(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Also caches the active network info in the field as a side effect.
        networkInfo = manager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.getState() == NetworkInfo.State.CONNECTING);
    }


    /**
     * Check if available WIFI network interface is connected.
     * <p>
     * Requires {@link android.Manifest.permission#ACCESS_NETWORK_STATE} permission in AndroidManifest.xml
     * <p>
     * @param context The context can not be null
     * @return True if the active {@link NetworkInfo} is Wi-Fi and connected; otherwise false
     * @see #getWifiInfo()
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Overwrites the same cached field as isWifiConnecting.
        networkInfo = manager.getActiveNetworkInfo();
        return ((networkInfo != null) && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && networkInfo.isConnected());
    }

    /**
     * Verify if the network is disabled while Wi-Fi state is active
     *
     * @return True, network disabled or false is not or dunno
     */
    public boolean isNetworkDisabled() {
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                // Scanning, disconnected, inactive and interface-disabled states count as
                // disabled, but only while the radio reports enabled.
                if (wifiInfo.getSupplicantState() == SupplicantState.SCANNING
                        || wifiInfo.getSupplicantState() == SupplicantState.DISCONNECTED
                        || wifiInfo.getSupplicantState() == SupplicantState.INACTIVE
                        || wifiInfo.getSupplicantState() == SupplicantState.INTERFACE_DISABLED) { // We consider it disabled
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Format an IPv4 address with port 8080
     *
     * @return The address as {@code a.b.c.d:8080}
     */
    public static String getWifiInet4Address(int ip) {
        return String.format(Locale.getDefault(), "%d.%d.%d.%d:8080",
                (ip >> 0 & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
    }

    /**
     * Enabling sets the sleep policy to never, disabling restores the default; Global settings
     * from API 17, System settings before. Every exception is swallowed.
     */
    public static void setWifiPolicy(Context context, boolean enable) {
        try {
            if (enable) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Settings.Global.putInt(context.getContentResolver(),
                            Settings.Global.WIFI_SLEEP_POLICY,
                            Settings.Global.WIFI_SLEEP_POLICY_NEVER);
                } else {
                    @SuppressWarnings("deprecation")
                    String settingStr = Settings.System.WIFI_SLEEP_POLICY;
                    Settings.System.putInt(context.getContentResolver(), settingStr, Settings.System.WIFI_SLEEP_POLICY_NEVER);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Settings.Global.putInt(context.getContentResolver(),
                            Settings.Global.WIFI_SLEEP_POLICY,
                            Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);
                } else {
                    @SuppressWarnings("deprecation")
                    String settingStr = Settings.System.WIFI_SLEEP_POLICY;
                    Settings.System.putInt(context.getContentResolver(), settingStr, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
                }
            }
        } catch (Throwable e) {
        }
    }

    private void createLock(String key) {
        // An existing lock is reused, so the tag only applies when a new lock is created.
        if (wifiLock == null) {
            // High-performance mode from API 9, full mode below; if creating it throws, full mode
            // is tried once more without a catch.
            int lockType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? WifiManager.WIFI_MODE_FULL_HIGH_PERF : WifiManager.WIFI_MODE_FULL;
            try {
                wifiLock = wifiManager.createWifiLock(lockType, key);
            } catch (Throwable throwable) {
                // Fall back to the basic lock mode
                wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, key);
            }
        }
    }

    /**
     * Acquire a non reference-counted Wi-Fi lock with the given tag.
     */
    public void lock(String tag) {
        createLock(tag);
        // A lock already held is not acquired again.
        if (wifiLock != null && !wifiLock.isHeld()) {
            // Not reference-counted, so the single release in unlock frees it however many times
            // lock ran.
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        }
    }

    public void unlock() {
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            // Cleared so the next lock call creates a fresh lock with its own tag.
            wifiLock = null;
        }
    }

    /**
     * Convert frequency to channel
     *
     * @param frequency The frequency. The input to this function will represent the frequency band in MHz.
     * @return The channel. {@code -1} if channel does not exist.
     */
    public static int convertFrequencyToChannel(int frequency) {
        if (frequency >= 2412 && frequency <= 2484) {
            // Five MHz per channel from channel 1 at 2412 MHz, e.g. 2437 MHz gives (25 / 5) + 1 =
            // 6; integer division drops any remainder. Channel 14 alone sits apart, at 2484 MHz.
            return frequency == 2484 ? 14 : (frequency - 2412) / 5 + 1;
        }
        if (frequency >= 5170 && frequency <= 5825) {
            // 5 GHz channels count from 34 at 5170 MHz, e.g. 5180 MHz gives (10 / 5) + 34 = 36.
            return (frequency - 5170) / 5 + 34;
        }
        return -1;
    }

    /**
     * Get current SSID
     *
     * @param context The context. Must not be null.
     * @return The SSID. Null is there is no connection
     */
    public static String getCurrentWiFiSsid(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only a connected Wi-Fi network yields an SSID; otherwise null.
        if (info.isConnected()) {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (wifiInfo != null && !UtilString.isEmpty(wifiInfo.getSSID())) {
                return wifiInfo.getSSID();
            }
        }
        return null;
    }
    
    /**
     * Get broadcast address for Wi-Fi HotSpot
     *
     * @return The broadcast address
     */
    public static InetAddress getBroadcastAddressHotspot(Context context) {
        if (isWiFiApEnabled(context)) {
            InetAddress inetAddress = UtilNetworkAndroid.getInetAddress(false, false);
            // Falls back to the usual hotspot address when no interface address is found.
            if (inetAddress == null) {
                try {
                    inetAddress = InetAddress.getByName(DEFAULT_IP_HOTSPOT);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
            if(inetAddress !=  null) {
                // Only reached while the hotspot is reported enabled; otherwise null.
                return UtilNetworkAndroid.getBroadcast(inetAddress);
            }
        }
        return null;
    }

    /** Map an RSSI value onto {@code numLevels} levels between -100 dBm and -55 dBm. */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        // Values outside -100..-55 dBm are clamped to the lowest or highest level.
        if (rssi <= -100) {
            return 0;
        } else if (rssi >= -55) {
            return numLevels - 1;
        } else {
            float inputRange = (-55 - -100);
            float outputRange = (numLevels - 1);
            if (inputRange != 0)
                return (int) ((float) (rssi - -100) * outputRange / inputRange);
        }
        return 0;
    }
    
    public void setMessagePermissions(String messagePermissions) {
        this.messagePermissions = messagePermissions;
    }

    public void setMessageLocationEnabledNeeded(String messageLocationEnabledNeeded) {
        this.messageLocationEnabledNeeded = messageLocationEnabledNeeded;
    }
}
