// Stand-in for the HERE SDK's Metadata, which can't be had here: a renderer and online services.
package com.here.sdk.core;

import java.util.HashMap;
import java.util.Map;

public final class Metadata {
    private final Map<String, Object> values = new HashMap<>();

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : null;
    }

    public void setCustomValue(String key, CustomMetadataValue value) {
        values.put(key, value);
    }

    public CustomMetadataValue getCustomValue(String key) {
        Object v = values.get(key);
        return v instanceof CustomMetadataValue ? (CustomMetadataValue) v : null;
    }
}
