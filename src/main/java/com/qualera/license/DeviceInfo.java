/*
 * Collects identifying build properties of the device from android.os.Build into a string map.
 * getDeviceInfo calls each getter and stores its result under a fixed key. Every getter except
 * getBase replaces a null field with an empty string, and getBase returns a constant converted to
 * text, so no value in the map is null.
 */
package com.qualera.license;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The deprecation suppression covers Build.SERIAL and Build.VERSION.SDK, both read below.
 */
@SuppressWarnings("deprecation")
public class DeviceInfo {

    // android.os.Build
    public static Map<String, String> getDeviceInfo(){

        // A new HashMap is built on each call, so iteration order does not follow insertion order.
        // The key "BUILD" holds the model name, and the manufacturer key is spelled "MANUFACTURE".
        Map<String, String> info = new HashMap<>();
        info.put("SERIAL", getSerial());
        info.put("BUILD", getModel());
        info.put("ID", getId());
        info.put("MANUFACTURE", getManufacturer());
        info.put("BRAND", getBrand());
        info.put("TYPE", getType());
        info.put("USER", getUser());
        info.put("BASE", getBase());
        info.put("INCREMENTAL", getIncremental());
        info.put("SDK", getSdk());
        info.put("HOST", getHost());
        info.put("FINGERPRINT", getFingerprint());
        info.put("RELEASE", getRelease());

        return info;
    }

    public static String getSerial() {

        String val = Build.SERIAL;
        val = (val == null) ? "" : val;
        return val;
    }

    public static String getModel() {

        String val = Build.MODEL;
        val = (val == null) ? "" : val;
        return val;
    }

    public static String getId() {

        String val = Build.ID;
        val = (val == null) ? "" : val;
        return val;
    }

    public static String getManufacturer() {

        String val = Build.MANUFACTURER;
        val = (val == null) ? "" : val;
        return val;
    }

    public static String getBrand() {

        String val = Build.BRAND;
        val = (val == null) ? "" : val;
        return val;
    }

    public static String getType() {

        String val = Build.TYPE;
        val = (val == null) ? "" : val;
        return val;
    }

    public static String getUser() {

        String val = Build.USER;
        val = (val == null) ? "" : val;
        return val;
    }

    public static String getBase() {

        // Reads the BASE version-code constant rather than a property of the running device, so it
        // is the same on every device; an int needs no null check.
        String val = String.valueOf(Build.VERSION_CODES.BASE);
        return val;
    }

    public static String getIncremental() {

        String val = Build.VERSION.INCREMENTAL;
        val = (val == null) ? "" : val;
        return val;
    }

    public static String getSdk() {

        // Build.VERSION.SDK holds the SDK level as a string.
        String val = Build.VERSION.SDK;
        val = (val == null) ? "" : val;
        return val;
    }

    public static String getHost() {

        String val = Build.HOST;
        val = (val == null) ? "" : val;
        return val;
    }

    public static String getFingerprint() {

        String val = Build.FINGERPRINT;
        val = (val == null) ? "" : val;
        return val;
    }

    public static String getRelease() {

        String val = Build.VERSION.RELEASE;
        val = (val == null) ? "" : val;
        return val;
    }
}
