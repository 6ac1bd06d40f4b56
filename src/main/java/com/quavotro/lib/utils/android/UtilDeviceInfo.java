/*
 * Builds an identifier for the device and packs it, with app and OS details, into a DeviceInfo
 * record. The record can be written as a hex-encoded binary blob or as a pipe-separated text line,
 * and read back from either. getId takes the first available source in order: the telephony device
 * id, then Settings.Secure ANDROID_ID, then a random UUID kept in Preferences. It then hashes the
 * value with Sha1. DeviceInfo is an inner class that gets the id through the enclosing object.
 * build and toString refresh every field from the current device before writing, while decode and
 * fromString only fill fields from their input.
 */
package com.quavotro.lib.utils.android;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.security.core.Security;
import com.quavotro.lib.security.core.Sha1;
import com.quavotro.lib.utils.core.UtilString;
import com.quavotro.util.Bytes;

import java.util.Locale;
import java.util.UUID;


public class UtilDeviceInfo {

    /**
     * Preferences key for the random UUID fallback; changing it gives devices on that fallback a
     * new id.
     */
    private static final String PREF_DEVICE_UUID = "pduid156";

    /**
     * Type codes sent with the id so a reader knows which source produced it.
     */
    private static final int TYPE_DEVICE_ID_IMEI = 1;
    private static final int TYPE_DEVICE_ID_ANDROID_ID = 2;
    private static final int TYPE_DEVICE_ID_RANDOM = 3;

    private Context context;
    private Preferences pref;

    public UtilDeviceInfo(Preferences pref) {
        this.pref = pref;
        context = pref.getContext();
    }

    public String toString(Context context) {
        return new DeviceInfo().toString(context);
    }

    /**
     * Encodes the binary record with Security.bytesToHex; decode reverses this with hexToBytes, so
     * the two must stay paired.
     */
    public String encode(Context context) {
        byte[] data = new DeviceInfo().build(context);
        return Security.bytesToHex(data);
    }

    public DeviceInfo decode(String hex) {
        byte[] data = Security.hexToBytes(hex);
        return new DeviceInfo().decode(data);
    }


    public DeviceInfo parse(String text) {
        return new DeviceInfo().fromString(text);
    }

    /**
     * Generates and stores a UUID on first use and then returns the stored one, so the fallback id
     * stays the same on later calls while the stored value remains.
     */
    private String getRandomUUID() {
        String id = pref.getString(PREF_DEVICE_UUID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            setRandomUUID(id);
        }
        return id;
    }

    public void setRandomUUID(String randomUUID) {
        pref.setString(PREF_DEVICE_UUID, randomUUID);
    }

    /**
     * Returns {type code, hashed id}. Example: with no telephony id but an ANDROID_ID present, the
     * result is {"2", Sha1 of ANDROID_ID}.
     */
    public String[] getId() {
        int typeId;
        String deviceId = getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId();
            typeId = TYPE_DEVICE_ID_ANDROID_ID;
        } else {
            typeId = TYPE_DEVICE_ID_IMEI;
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getRandomUUID();
            typeId = TYPE_DEVICE_ID_RANDOM;
        }
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = Sha1.getHash(deviceId);
        }
        return new String[]{String.valueOf(typeId), deviceId};
    }

    private String getAndroidId() {
        ContentResolver contentResolver = context.getContentResolver();
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
    }

    private String getDeviceSerialNumber() {
        try {
            return (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Any failure, including the SecurityException thrown when phone-state permission is missing,
     * returns null, so getId falls through to the next source.
     */
    private String getDeviceId() {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Throwable ignored) {

        }
        return deviceId;
    }

    private String genCustomDeviceId() {
        return "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); //15 digits
    }


    /**
     * The field order here is the wire order for both formats. build and decode, and toString and
     * fromString, must list the fields in the same order.
     */
    public class DeviceInfo {
        private static final String DELIMITER = "|";
        /**
         * Written as the first field of both formats; fromString only parses layout 1.
         */
        private static final int VERSION_FORMAT = 1;

        private byte format;
        private String appPackageName;
        private long appVersionCode;
        private String appVersionName;
        private int osSdk;
        private String lang;
        private byte typeDeviceId;
        private String deviceId;
        private String deviceManufacturer;
        private String deviceModel;

        /**
         * Refreshes every field from the device, then writes them through Bytes in the same order
         * that decode reads them.
         */
        public byte[] build(Context context) {
            getCurrentInfo(context);
            Bytes bytes = new Bytes();
            bytes.writeByte(format);
            bytes.writeString(appPackageName);
            bytes.writeLong(appVersionCode);
            bytes.writeString(appVersionName);
            bytes.writeInt(osSdk);
            bytes.writeString(lang);
            bytes.writeByte(typeDeviceId);
            bytes.writeString(deviceId);
            bytes.writeString(deviceManufacturer);
            bytes.writeString(deviceModel);
            return bytes.getByteBufferContent().array();
        }

        /**
         * Reads fields in exactly the order build writes them, so changing one side breaks the
         * other. Returns this for chaining.
         */
        public DeviceInfo decode(byte[] data) {
            Bytes bytes = new Bytes();
            bytes.fromBytes(data);

            format = bytes.readByte();
            appPackageName = bytes.readString();
            appVersionCode = bytes.readLong();
            appVersionName = bytes.readString();
            osSdk = bytes.readInt();
            lang = bytes.readString();
            typeDeviceId = bytes.readByte();
            deviceId = bytes.readString();
            deviceManufacturer = bytes.readString();
            deviceModel = bytes.readString();
            return this;
        }

        /**
         * Manufacturer and model go through Base64, whose alphabet has no '|', so a pipe inside
         * them cannot break the split in fromString. Every field must be non-empty or append
         * throws.
         */
        public String toString(Context context) {
            getCurrentInfo(context);

            StringBuilder builder = new StringBuilder();
            append(builder, String.valueOf(VERSION_FORMAT));
            append(builder, appPackageName);
            append(builder, String.valueOf(appVersionCode));
            append(builder, appVersionName);
            append(builder, String.valueOf(osSdk));
            append(builder, lang);
            append(builder, String.valueOf(typeDeviceId));
            append(builder, deviceId);
            append(builder, UtilString.encodeBase64(deviceManufacturer));
            append(builder, UtilString.encodeBase64(deviceModel));

            return builder.toString();
        }

        private void getCurrentInfo(Context context) {
            format = VERSION_FORMAT;
            appVersionCode = UtilSystemAndroid.getAppVersionCode(context, context.getPackageName());
            appVersionName = UtilSystemAndroid.getAppVersionName(context, context.getPackageName());
            appPackageName = context.getPackageName();

            osSdk = Build.VERSION.SDK_INT;
            String[] deviceInfo = getId();
            // getId returns the type code as a decimal string such as "2", which is parsed back to
            // a byte.
            typeDeviceId = Byte.parseByte(deviceInfo[0]);
            deviceId = deviceInfo[1];
            deviceManufacturer = Build.MANUFACTURER;
            deviceModel = Build.MODEL;

            lang = Locale.getDefault().toString();
        }

        public DeviceInfo fromString(String text) {
            // Empty text leaves the fields untouched and returns this.
            if (!UtilString.isEmpty(text)) {
                // The pipe is escaped because split takes a regex, where '|' alone means
                // alternation. split also drops trailing empty parts, so an empty last field gives
                // fewer than 10 parts and is rejected.
                String[] arr = text.split("\\|");
                if (VERSION_FORMAT == 1) {
                    if (arr.length != 10) {
                        throw new IllegalArgumentException("Invalid data format");
                    }
                    // Same field order as in toString(Context)
                    format = Byte.parseByte(arr[0]);
                    appPackageName = arr[1];
                    appVersionCode = Long.parseLong(arr[2]);
                    appVersionName = arr[3];
                    osSdk = Integer.parseInt(arr[4]);
                    lang = arr[5];
                    typeDeviceId = Byte.parseByte(arr[6]);
                    deviceId = arr[7];
                    deviceManufacturer = UtilString.decodeBase64(arr[8]);
                    deviceModel = UtilString.decodeBase64(arr[9]);
                }
            }
            return this;
        }

        /**
         * Puts the delimiter before every value except the first. Empty values are rejected so
         * each of the ten parts fromString expects is present; a null value throws
         * NullPointerException at length().
         */
        private void append(StringBuilder builder, String value) {
            if (builder.length() > 0) {
                builder.append(DELIMITER);
            }
            if (value.length() == 0) {
                throw new IllegalArgumentException("Text is empty!");
            }
            builder.append(value);
        }

        public long getAppVersionCode() {
            return appVersionCode;
        }

        public void setAppVersionCode(long appVersionCode) {
            this.appVersionCode = appVersionCode;
        }

        public String getAppVersionName() {
            return appVersionName;
        }

        public void setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;
        }

        public int getOsSdk() {
            return osSdk;
        }

        public void setOsSdk(int osSdk) {
            this.osSdk = osSdk;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getAppPackageName() {
            return appPackageName;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public String getDeviceManufacturer() {
            return deviceManufacturer;
        }

        public void setDeviceManufacturer(String deviceManufacturer) {
            this.deviceManufacturer = deviceManufacturer;
        }

        public byte getTypeDeviceId() {
            return typeDeviceId;
        }

        public void setTypeDeviceId(byte typeDeviceId) {
            this.typeDeviceId = typeDeviceId;
        }
    }
}
