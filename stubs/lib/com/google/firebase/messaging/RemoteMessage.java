// Stand-in for Firebase Cloud Messaging's RemoteMessage, which can't be had here: a cloud service with no server here; it carries a message's data pairs.
package com.google.firebase.messaging;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) data.put(key, String.valueOf(extras.get(key)));
    }

    public Map<String, String> getData() {
        return data;
    }
}
