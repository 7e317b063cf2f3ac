// Stand-in for Firebase Database's Query: a path with an optional child order and last-n limit.
package com.google.firebase.database;

import java.util.*;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final Integer limit;

    Query(FirebaseDatabase database, List<String> path, String orderBy, Integer limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String child) { return new Query(database, path, child, limit); }

    /**
     * This stub accepts any limit, where Firebase rejects a limit below one.
     */
    public Query limitToLast(int limit) { return new Query(database, path, orderBy, limit); }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) { database.unlisten(listener); }

    Object arrange(Object node) {
        if (!(node instanceof Map<?, ?> map) || (orderBy == null && limit == null)) return node;
        List<Map.Entry<?, ?>> children = new ArrayList<>(map.entrySet());
        if (orderBy != null) children.sort((a, b) -> compare(childOf(a.getValue()), childOf(b.getValue())));
        if (limit != null && children.size() > limit) {
            children = children.subList(children.size() - limit, children.size());
        }
        Map<Object, Object> arranged = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : children) arranged.put(e.getKey(), e.getValue());
        return arranged;
    }

    private Object childOf(Object value) { return value instanceof Map<?, ?> map ? map.get(orderBy) : null; }

    // Missing first, then numbers by value, strings, and the rest; ties keep key order.
    private static int compare(Object a, Object b) {
        int byKind = Integer.compare(kind(a), kind(b));
        if (byKind != 0 || a == null) return byKind;
        if (a instanceof Number x) return Double.compare(x.doubleValue(), ((Number) b).doubleValue());
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    /**
     * Booleans fall in the last kind and compare as text in this stub, where Firebase orders
     * false, then true, after missing values and before numbers.
     */
    private static int kind(Object v) { return v == null ? 0 : v instanceof Number ? 1 : v instanceof String ? 2 : 3; }
}
