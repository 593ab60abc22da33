// Stand-in for a Firebase Realtime Database reference (not the real service): a path into the
// in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase db;
    final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path.replaceAll("^/+|/+$", "");
    }

    /**
     * The root reference gives "" here; Firebase gives null.
     */
    public String getKey() { return path.substring(path.lastIndexOf('/') + 1); }

    public DatabaseReference child(String path) { return new DatabaseReference(db, this.path + "/" + path); }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        // The listener gets its first snapshot before this returns; Firebase delivers it later, on
        // the main thread.
        db.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) { db.unlisten(listener); }

    /** Merges the values into this node; keys may be paths below it. */
    public void updateChildren(Map<String, Object> values) {
        Map<String, Object> paths = new HashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) paths.put(path + "/" + e.getKey(), e.getValue());
        db.write(paths);
    }

    public void removeValue() { db.write(Collections.singletonMap(path, null)); }
}
