/*
 * Reads and writes Android system properties by reflecting on android.os.SystemProperties, which
 * is hidden from the public SDK. The method handles are looked up once in the static initializer.
 * Each accessor invokes its handle statically and falls back to the caller's default when the
 * handle is missing or the call throws; set does nothing in those cases. Errors are logged, never
 * thrown to the caller.
 */
package com.telvolia.demo.cashier.utils;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertiesProxy {

    private static final String TAG = "SystemPropertiesProxy";

    private static Class<?> systemPropertiesClass;
    private static Method getMethodStringNoDefault;
    private static Method getMethodString;
    private static Method getMethodInt;
    private static Method getMethodLong;
    private static Method getMethodBoolean;
    private static Method setMethod;

    static {
        // All lookups share one try, so the first failure leaves that handle and every later one
        // null. If getInt is missing, the getLong, getBoolean and set handles stay null too, and
        // their methods fall back.
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");

            getMethodStringNoDefault = systemPropertiesClass.getMethod("get", String.class);
            getMethodString = systemPropertiesClass.getMethod("get", String.class, String.class);
            getMethodInt = systemPropertiesClass.getMethod("getInt", String.class, int.class);
            getMethodLong = systemPropertiesClass.getMethod("getLong", String.class, long.class);
            getMethodBoolean = systemPropertiesClass.getMethod("getBoolean", String.class, boolean.class);
            setMethod = systemPropertiesClass.getMethod("set", String.class, String.class);
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize SystemProperties reflection", e);
        }
    }

    public static String get(Context context, String key) throws IllegalArgumentException {
        return get(context, key, "");
    }

    public static String get(Context context, String key, String def) throws IllegalArgumentException {
        try {
            if (getMethodString != null) {
                // A null receiver is used because the reflected method is static.
                return (String) getMethodString.invoke(null, key, def);
            }
        } catch (Exception e) {
            Log.e(TAG, "Platform get string error, key=" + key, e);
        }
        return def;
    }

    public static Integer getInt(Context context, String key, int def) throws IllegalArgumentException {
        try {
            if (getMethodInt != null) {
                // invoke returns the primitive result boxed, so the cast holds, and the fallback
                // boxes def, so the result is not null on either path.
                return (Integer) getMethodInt.invoke(null, key, def);
            }
        } catch (Exception e) {
            Log.e(TAG, "Platform get int error, key=" + key, e);
        }
        return def;
    }

    public static Long getLong(Context context, String key, long def) throws IllegalArgumentException {
        try {
            if (getMethodLong != null) {
                return (Long) getMethodLong.invoke(null, key, def);
            }
        } catch (Exception e) {
            Log.e(TAG, "Platform get long error, key=" + key, e);
        }
        return def;
    }

    public static Boolean getBoolean(Context context, String key, boolean def) throws IllegalArgumentException {
        try {
            if (getMethodBoolean != null) {
                return (Boolean) getMethodBoolean.invoke(null, key, def);
            }
        } catch (Exception e) {
            Log.e(TAG, "Platform get boolean error, key=" + key, e);
        }
        return def;
    }

    public static void set(Context context, String key, String val) throws IllegalArgumentException {
        try {
            if (setMethod != null) {
                // A failure inside set arrives wrapped by invoke and is only logged, so the caller
                // cannot tell whether the property changed.
                setMethod.invoke(null, key, val);
            }
        } catch (Exception e) {
            Log.e(TAG, "Platform set error, key=" + key, e);
        }
    }
}
