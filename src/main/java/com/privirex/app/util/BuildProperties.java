/*
 * Loads the key-value pairs of build.prop in the system root directory once, at construction, and
 * exposes them through methods that delegate to the underlying Properties.
 */
package com.privirex.app.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Properties read from the system build.prop file.
 */
public class BuildProperties {
    private final Properties properties;

    /**
     * Private, so instances come only from load(). A missing or unreadable file surfaces as
     * IOException, and the stream is closed in finally even when parsing fails.
     */
    private BuildProperties() throws IOException {
        properties = new Properties();
        final FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    public boolean containsKey(final Object key) {
        return properties.containsKey(key);
    }

    public boolean containsValue(final Object value) {
        return properties.containsValue(value);
    }

    /**
     * The entry set, key set and values are live views of the Properties, so removing through them
     * changes this object.
     */
    public Set<Map.Entry<Object, Object>> getEntries() {
        return properties.entrySet();
    }

    /**
     * Returns null when the key is absent.
     */
    public String getProperty(final String name) {
        return properties.getProperty(name);
    }

    public String getProperty(final String name, final String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }


    public boolean isEmpty() {
        return properties.isEmpty();
    }


    public Enumeration<Object> keys() {
        return properties.keys();
    }


    public Set<Object> keySet() {
        return properties.keySet();
    }


    public int size() {
        return properties.size();
    }


    public Collection<Object> values() {
        return properties.values();
    }

    public static BuildProperties load() throws IOException {
        return new BuildProperties();
    }
}
