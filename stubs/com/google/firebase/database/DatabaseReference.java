// Stand-in for Firebase Database's DatabaseReference: a writable path in the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) { super(database, path, null, null); }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) if (!key.isEmpty()) childPath.add(key);
        return new DatabaseReference(database, childPath);
    }

    /**
     * Returns nothing in this stub, where Firebase returns a Task that completes once the write is
     * done.
     */
    public void setValue(Object value) { database.write(path, value); }
}
