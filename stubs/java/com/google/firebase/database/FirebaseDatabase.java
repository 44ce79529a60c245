/*
 * Stand-in for the Firebase Realtime Database, which Maven Central doesn't serve: client and server in
 * one, a live in-memory tree loaded at first use from the JSON export file that the system property
 * firebase.database.file names. It lives as long as the app's process (under Robolectric, one test).
 * Writes change the tree and fire the listeners on the main thread.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Application app = ActivityThread.currentApplication();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final List<Query.Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || instance.app != ActivityThread.currentApplication()) {
            String file = System.getProperty("firebase.database.file");
            try {
                instance = new FirebaseDatabase(file == null ? null
                        : fromJson(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"))));
            } catch (IOException | JSONException e) {
                throw new DatabaseException("Can't load " + file + ": " + e.getMessage());
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** Objects become maps in Firebase's key order, whole numbers become longs, empty objects vanish. */
    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>(FirebaseDatabase::compareKeys);
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = fromJson(((JSONObject) json).get(key));
                if (value != null) map.put(key, value);
            }
            return map.isEmpty() ? null : map;
        }
        return json == JSONObject.NULL ? null : normalize(json);
    }

    static Object normalize(Object value) {
        return value instanceof Integer || value instanceof Short || value instanceof Byte
                ? Long.valueOf(((Number) value).longValue()) : value;
    }

    /** Keys that read as 32-bit integers come first, in numeric order, then the others as strings. */
    static int compareKeys(String a, String b) {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            return key.matches("-?[1-9][0-9]*|0") ? Integer.valueOf(key) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Builds the tree with value at path, copying only the maps along the path. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> map = new TreeMap<>(FirebaseDatabase::compareKeys);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i)); else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    synchronized void set(List<String> path, Object value) {
        Object before = root;
        root = put(root, path, 0, value);
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            Object old = valueAt(before, registration.query.path), now = valueAt(root, registration.query.path);
            if (!Objects.equals(old, now)) registration.changed(old, now);
        }
    }

    synchronized Object get(List<String> path) {
        return valueAt(root, path);
    }

    /** Listeners hear on the main thread, and only while they are still registered. */
    void post(Query.Registration registration, Runnable event) {
        mainHandler.post(() -> {
            if (registrations.contains(registration)) event.run();
        });
    }
}
