// Stand-in for the Firebase Realtime Database (not the real service): one in-memory tree of
// nested maps shared by the process; value listeners are called synchronously on every change.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private Object root;
    private final List<DatabaseReference> refs = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference(String path) { return new DatabaseReference(this, path); }

    void listen(DatabaseReference ref, ValueEventListener listener) {
        refs.add(ref);
        listeners.add(listener);
        listener.onDataChange(snapshot(ref));
    }

    void unlisten(ValueEventListener listener) {
        // This drops only the first registration of the listener, whatever reference it was added
        // on; Firebase removes it from the reference the call is made on.
        int i = listeners.indexOf(listener);
        if (i >= 0) {
            refs.remove(i);
            listeners.remove(i);
        }
    }

    /** Writes each value (null removes) at its path, then calls the listeners at, above or under any of them. */
    void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) root = put(root, e.getKey().split("/"), 0, e.getValue());
        List<DatabaseReference> r = new ArrayList<>(refs);
        List<ValueEventListener> l = new ArrayList<>(listeners);
        for (int i = 0; i < r.size(); i++) {
            for (String path : values.keySet()) {
                String p = r.get(i).path;
                if (path.equals(p) || path.startsWith(p + "/") || p.startsWith(path + "/")) {
                    l.get(i).onDataChange(snapshot(r.get(i)));
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private DataSnapshot snapshot(DatabaseReference ref) {
        Object node = root;
        // A root reference has an empty path, so it looks up the key "" and gets null, where
        // Firebase returns the whole tree.
        for (String s : ref.path.split("/")) node = node instanceof Map ? ((Map<String, Object>) node).get(s) : null;
        return new DataSnapshot(ref.getKey(), copy(node));
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] path, int i, Object value) {
        if (i == path.length) return copy(value);
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object child = put(map.get(path[i]), path, i + 1, value);
        if (child == null) map.remove(path[i]);
        else map.put(path[i], child);
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) map.put(e.getKey(), copy(e.getValue()));
        return map;
    }
}
