/*
 * Keeps each value in a Properties file as a type prefix plus its text, and rewrites the whole
 * file on every encode; a decode whose prefix does not match the stored one gives the default.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for MMKV, whose served build holds only Android native libraries that this JVM can't
 * load. A small key-value store with the members the app calls: each value is kept with its type
 * in one file under the app's files folder, written on every change, so values survive a restart.
 */
public class MMKV {
    private static File root;
    private static MMKV defaultInstance;
    private final Properties values = new Properties();
    private File file;

    public static String initialize(Context context) {
        root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getPath();
    }

    public static synchronized MMKV defaultMMKV() {
        // Before initialize() the root is null, so the file lands in the working folder, whereas
        // MMKV itself throws when defaultMMKV() is called first.
        if (defaultInstance == null) defaultInstance = new MMKV();
        return defaultInstance;
    }

    /** Reads the file again when the app has been started over on another folder. */
    private synchronized Properties load() {
        File current = new File(root, "mmkv.default");
        if (!current.equals(file)) {
            file = current;
            values.clear();
            if (file.exists()) {
                try (FileInputStream in = new FileInputStream(file)) {
                    values.load(in);
                } catch (IOException e) {
                    values.clear();
                }
            }
        }
        return values;
    }

    private synchronized boolean put(String key, String type, Object value) {
        load().setProperty(key, type + value);
        try (FileOutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private synchronized String get(String key, String type) {
        String value = load().getProperty(key);
        return value != null && value.startsWith(type) ? value.substring(type.length()) : null;
    }

    public boolean encode(String key, String value) {
        return put(key, "s:", value);
    }

    public boolean encode(String key, int value) {
        return put(key, "i:", value);
    }

    public boolean encode(String key, long value) {
        return put(key, "l:", value);
    }

    public boolean encode(String key, double value) {
        return put(key, "d:", value);
    }

    public boolean encode(String key, float value) {
        return put(key, "f:", value);
    }

    public boolean encode(String key, boolean value) {
        return put(key, "b:", value);
    }

    public String decodeString(String key, String defaultValue) {
        String value = get(key, "s:");
        return value != null ? value : defaultValue;
    }

    public int decodeInt(String key, int defaultValue) {
        String value = get(key, "i:");
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public long decodeLong(String key, long defaultValue) {
        String value = get(key, "l:");
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        String value = get(key, "b:");
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public float decodeFloat(String key, float defaultValue) {
        String value = get(key, "f:");
        return value != null ? Float.parseFloat(value) : defaultValue;
    }

    public double decodeDouble(String key, double defaultValue) {
        String value = get(key, "d:");
        return value != null ? Double.parseDouble(value) : defaultValue;
    }
}
