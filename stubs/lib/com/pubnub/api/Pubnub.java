// Stand-in for PubNub, which can't be had here: a cloud service with no server here; an in-process relay shared by every client in this JVM.
package com.pubnub.api;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ignores keys and SSL and uses no network, unlike PubNub: a static channel map relays each
 * publish to every subscriber in this JVM, on the main looper, or at once without one.
 */
public class Pubnub {
    private static final Map<String, Map<Pubnub, Callback>> subscribers = new HashMap<>();

    public Pubnub(String publishKey, String subscribeKey, String secretKey, boolean sslOn) {
    }

    public void subscribe(String channel, Callback callback) throws PubnubException {
        if (channel == null || channel.isEmpty()) throw new PubnubException("Channel missing");
        synchronized (subscribers) {
            Map<Pubnub, Callback> m = subscribers.get(channel);
            if (m == null) subscribers.put(channel, m = new LinkedHashMap<>());
            m.put(this, callback);
        }
        post(() -> callback.connectCallback(channel, channel));
    }

    public void publish(String channel, JSONObject message, Callback callback) {
        if (channel == null || channel.isEmpty() || message == null) {
            post(() -> callback.errorCallback(channel, new PubnubError(112, channel == null || channel.isEmpty() ? "Channel missing" : "Message missing")));
            return;
        }
        List<Callback> to;
        synchronized (subscribers) {
            Map<Pubnub, Callback> m = subscribers.get(channel);
            to = m == null ? new ArrayList<>() : new ArrayList<>(m.values());
        }
        String text = message.toString();
        for (Callback c : to)
            post(() -> {
                try {
                    c.successCallback(channel, new JSONObject(text));
                } catch (JSONException e) {
                    c.errorCallback(channel, new PubnubError(103, e.toString()));
                }
            });
        long timetoken = System.currentTimeMillis() * 10000;
        post(() -> callback.successCallback(channel, new JSONArray().put(1).put("Sent").put(String.valueOf(timetoken))));
    }

    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) r.run();
        else new Handler(main).post(r);
    }
}
