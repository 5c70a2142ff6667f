/*
 * Stand-in for the Windows registry, for Linux runs and tests of 007 only. It shadows jna-platform's
 * Advapi32Util with the members RegistryUtil calls, so it goes ahead of jna-platform on the class
 * path and never into 007's jar. Keys and values live in the properties file named by the system
 * property "winreg.file" (default: winreg.properties in the working folder): one entry
 * "<root>\<key path>" per key, one "<root>\<key path>|<value name>" per string value. Names are
 * case-insensitive and a trailing "\" counts as none. A missing key or value, or a store that can't
 * be read or written, throws a RuntimeException.
 */
package com.sun.jna.platform.win32;

import com.sun.jna.platform.win32.WinReg.HKEY;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public abstract class Advapi32Util {

    public static boolean registryKeyExists(HKEY root, String key) {
        return find(load(), path(root, key)) != null;
    }

    public static boolean registryCreateKey(HKEY root, String keyName) {
        return create(path(root, keyName));
    }

    public static boolean registryCreateKey(HKEY root, String parentPath, String keyName) {
        return create(existing(load(), path(root, parentPath)) + "\\" + keyName);
    }

    public static void registrySetStringValue(HKEY root, String keyPath, String name, String value) {
        Properties store = load();
        put(store, existing(store, path(root, keyPath)) + "|" + name, value);
        save(store);
    }

    public static String registryGetStringValue(HKEY root, String key, String value) {
        Properties store = load();
        return store.getProperty(existing(store, existing(store, path(root, key)) + "|" + value));
    }

    /** Creates the key and, as Windows does, the missing keys on its path. */
    private static boolean create(String path) {
        Properties store = load();
        boolean created = find(store, path) == null;
        for (int i = path.indexOf('\\', path.indexOf('\\') + 1); i > 0; i = path.indexOf('\\', i + 1)) {
            put(store, path.substring(0, i), "");
        }
        put(store, path, "");
        save(store);
        return created;
    }

    private static String path(HKEY root, String key) {
        String name = root.equals(WinReg.HKEY_CLASSES_ROOT) ? "HKEY_CLASSES_ROOT" : root.getPointer().toString();
        return (name + "\\" + key).replaceAll("\\\\+$", "");
    }

    /** The stored spelling of a name, found without regard to case, or null. */
    private static String find(Properties store, String name) {
        for (String stored : store.stringPropertyNames()) {
            if (stored.equalsIgnoreCase(name)) {
                return stored;
            }
        }
        return null;
    }

    private static String existing(Properties store, String name) {
        String stored = find(store, name);
        if (stored == null) {
            throw new RuntimeException("registry stand-in: no " + name);
        }
        return stored;
    }

    private static void put(Properties store, String name, String value) {
        String stored = find(store, name);
        store.setProperty(stored != null ? stored : name, value);
    }

    private static Path file() {
        return Path.of(System.getProperty("winreg.file", "winreg.properties"));
    }

    private static Properties load() {
        Properties store = new Properties();
        if (Files.exists(file())) {
            try (Reader in = Files.newBufferedReader(file())) {
                store.load(in);
            } catch (IOException e) {
                throw new RuntimeException("registry stand-in: can't read " + file(), e);
            }
        }
        return store;
    }

    private static void save(Properties store) {
        try (Writer out = Files.newBufferedWriter(file())) {
            store.store(out, "Windows registry stand-in");
        } catch (IOException e) {
            throw new RuntimeException("registry stand-in: can't write " + file(), e);
        }
    }
}
