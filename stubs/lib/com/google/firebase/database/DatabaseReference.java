// Stand-in for the Firebase Realtime Database, which can't be had here: a cloud service with no server here; one in-memory tree, also behind com.firebase.client.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final List<Object[]> listeners = new ArrayList<>();
    private static Object tree;
    private static long pushCount = new Random().nextLong() >>> 8;
    private final String path;

    DatabaseReference(String path) {
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(this.path + "/" + path);
    }

    public DatabaseReference getRef() {
        return this;
    }

    public DatabaseReference push() {
        char[] c = new char[20];
        long t = System.currentTimeMillis(), n;
        synchronized (DatabaseReference.class) {
            n = ++pushCount;
        }
        // Unlike Firebase, whose last twelve characters are random and only step up within one
        // millisecond, these come from a counter seeded once and raised on every push.
        for (int i = 19; i >= 8; i--, n >>>= 6) c[i] = PUSH_CHARS.charAt((int) (n & 63));
        for (int i = 7; i >= 0; i--, t >>>= 6) c[i] = PUSH_CHARS.charAt((int) (t & 63));
        return child(new String(c));
    }

    public Task<Void> setValue(Object value) {
        Object v = toTree(value);
        synchronized (DatabaseReference.class) {
            tree = put(tree, path.isEmpty() ? new String[0] : path.split("/"), 0, v);
            for (Object[] l : listeners) {
                Object now = copy(node((String) l[0]));
                if (Objects.equals(now, l[2])) continue;
                deliver((String) l[0], l[1], l[2], now);
                l[2] = now;
            }
        }
        // The task is already complete here, while Firebase completes it only when the server
        // accepts the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listen(listener, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        listen(listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        synchronized (DatabaseReference.class) {
            // Every registration of this listener goes, at any path, unlike Firebase, which
            // removes it only from this reference's location.
            listeners.removeIf(l -> l[1] == listener);
        }
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (DatabaseReference.class) {
            listeners.removeIf(l -> l[1] == listener);
        }
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listen(listener, true);
        return listener;
    }

    private void listen(Object listener, boolean keep) {
        synchronized (DatabaseReference.class) {
            Object now = copy(node(path));
            if (keep) listeners.add(new Object[]{path, listener, now});
            deliver(path, listener, null, now);
        }
    }

    @SuppressWarnings("unchecked")
    private static void deliver(String path, Object listener, Object old, Object now) {
        if (listener instanceof ValueEventListener) {
            DataSnapshot s = new DataSnapshot(path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1), now);
            post(() -> ((ValueEventListener) listener).onDataChange(s));
            return;
        }
        // Keys come in plain string order, unlike Firebase, which sorts integer-like keys first by
        // number, so previous-child names can differ; onChildMoved and onCancelled are never
        // called.
        ChildEventListener l = (ChildEventListener) listener;
        Map<String, Object> o = old instanceof Map ? (Map<String, Object>) old : Collections.emptyMap();
        Map<String, Object> n = now instanceof Map ? (Map<String, Object>) now : Collections.emptyMap();
        for (Map.Entry<String, Object> e : o.entrySet())
            if (!n.containsKey(e.getKey())) post(() -> l.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue())));
        String prev = null;
        for (Map.Entry<String, Object> e : n.entrySet()) {
            Object was = o.get(e.getKey());
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            String p = prev;
            if (was == null) post(() -> l.onChildAdded(s, p));
            else if (!was.equals(e.getValue())) post(() -> l.onChildChanged(s, p));
            prev = e.getKey();
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static Object node(String path) {
        Object n = tree;
        if (!path.isEmpty()) for (String s : path.split("/")) n = n instanceof Map ? ((Map<?, ?>) n).get(s) : null;
        return n;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        Map<String, Object> m = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object c = put(m.get(keys[i]), keys, i + 1, value);
        if (c == null) m.remove(keys[i]);
        else m.put(keys[i], c);
        return m.isEmpty() ? null : m;
    }

    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    private static String property(String name) {
        char[] c = name.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    private static Object toTree(Object v) {
        // Lists get no case of their own and go through the bean reflection below, unlike
        // Firebase, which stores them as children keyed 0, 1, 2.
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double) return v;
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        Map<String, Object> m = new TreeMap<>();
        try {
            if (v instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), toTree(e.getValue()));
            else {
                for (Method g : v.getClass().getMethods()) {
                    String n = g.getName();
                    if (g.getParameterCount() > 0 || Modifier.isStatic(g.getModifiers())) continue;
                    if (n.startsWith("get") && n.length() > 3 && !n.equals("getClass")) m.put(property(n.substring(3)), toTree(g.invoke(v)));
                    else if (n.startsWith("is") && n.length() > 2 && g.getReturnType() == boolean.class) m.put(property(n.substring(2)), toTree(g.invoke(v)));
                }
                for (Field f : v.getClass().getFields())
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) m.put(f.getName(), toTree(f.get(v)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't store " + v.getClass().getName(), e);
        }
        m.values().removeIf(Objects::isNull);
        return m.isEmpty() ? null : m;
    }

    static Object toObject(Object v, Class<?> type) {
        if (v == null || type.isInstance(v)) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
        }
        if (type == boolean.class && v instanceof Boolean) return v;
        // Failures raise IllegalArgumentException here, where Firebase throws DatabaseException.
        if (!(v instanceof Map) || type.isPrimitive() || type.isInterface()) throw new IllegalArgumentException("Can't convert " + v.getClass().getName() + " to " + type.getName());
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            Object bean = c.newInstance();
            entries:
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                for (Method s : type.getMethods())
                    if (s.getParameterCount() == 1 && s.getName().startsWith("set") && property(s.getName().substring(3)).equals(e.getKey())) {
                        s.invoke(bean, toObject(e.getValue(), s.getParameterTypes()[0]));
                        continue entries;
                    }
                for (Field f : type.getFields())
                    if (f.getName().equals(e.getKey())) f.set(bean, toObject(e.getValue(), f.getType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't convert to " + type.getName(), e);
        }
    }
}
