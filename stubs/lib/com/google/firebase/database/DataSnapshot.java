// Stand-in for the Firebase Realtime Database's DataSnapshot, which can't be had here: a cloud service with no server here; it holds a copy of a node.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        Object v = value;
        String k = key;
        // Any segment is accepted, unlike Firebase, which throws on paths holding ., #, $, [ or ].
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
            k = s;
        }
        return new DataSnapshot(k, v);
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return DatabaseReference.copy(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) DatabaseReference.toObject(DatabaseReference.copy(value), type);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) list.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        return list;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public String getKey() {
        return key;
    }
}
