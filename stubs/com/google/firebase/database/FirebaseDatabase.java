// Stand-in for Firebase Realtime Database: one in-memory tree per process; listeners hear every
// write at, above or below their path, on the main thread, until they are removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.util.*;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final Map<String, Object> tree = new TreeMap<>();
    private final List<Listening> listenings = new ArrayList<>();

    private record Listening(Query query, ValueEventListener listener) { }

    private FirebaseDatabase() { }

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference() { return new DatabaseReference(this, List.of()); }

    public DatabaseReference getReference(String path) { return getReference().child(path); }

    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        synchronized (tree) {
            Map<String, Object> parent = tree;
            for (String key : path.subList(0, path.size() - 1)) {
                Object next = parent.get(key);
                if (!(next instanceof Map)) parent.put(key, next = new TreeMap<String, Object>());
                parent = (Map<String, Object>) next;
            }
            Object stored = plain(value);
            String last = path.get(path.size() - 1);
            if (stored == null) parent.remove(last); else parent.put(last, stored);
            for (Listening l : listenings) {
                // Delivers on any write at, above or below the path, even one that leaves the
                // value unchanged, where Firebase raises value events only when the value changes.
                if (startsWith(path, l.query().path) || startsWith(l.query().path, path)) deliver(l);
            }
        }
    }

    void listen(Query query, ValueEventListener listener) {
        synchronized (tree) {
            listenings.add(new Listening(query, listener));
            deliver(listenings.get(listenings.size() - 1));
        }
    }

    void unlisten(ValueEventListener listener) {
        synchronized (tree) {
            // This stub removes the listener from every query it was added to, unlike Firebase,
            // which removes it only from the query the call is made on.
            listenings.removeIf(l -> l.listener() == listener);
        }
    }

    private void deliver(Listening l) {
        List<String> path = l.query().path;
        Object node = tree;
        for (String key : path) node = node instanceof Map<?, ?> map ? map.get(key) : null;
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        DataSnapshot snapshot = new DataSnapshot(key, l.query().arrange(plain(node)));
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (tree) {
                if (!listenings.contains(l)) return;
            }
            l.listener().onDataChange(snapshot);
        });
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    // Deep copy as stored: sorted maps without empty nodes, whole numbers as Long, others as Double.
    private static Object plain(Object value) {
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new TreeMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object child = plain(e.getValue());
                if (child != null) copy.put(String.valueOf(e.getKey()), child);
            }
            return copy.isEmpty() ? null : copy;
        }
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Number n) return n.longValue();
        return value;
    }
}
