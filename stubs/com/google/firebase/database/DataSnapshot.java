// Stand-in for Firebase Database's DataSnapshot: a copy of one node, children in query order.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.*;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) { this.key = key; this.value = value; }

    public String getKey() { return key; }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map<?, ?> map) map.forEach((k, v) -> children.add(new DataSnapshot((String) k, v)));
        return children;
    }

    // Null when missing, a leaf converted to the type, or a node mapped onto the type's public fields.
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map<?, ?> map)) return type.cast(convert(value, type));
        try {
            T object = type.getDeclaredConstructor().newInstance();
            // Only public fields are filled in this stub, while Firebase's mapper also uses
            // setters and getters. Mapping failures here end as IllegalStateException or
            // ClassCastException, not DatabaseException.
            for (Field field : type.getFields()) {
                Object child = map.get(field.getName());
                if (child != null) field.set(object, convert(child, field.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number n)) return value;
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        return value;
    }
}
