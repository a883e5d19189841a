// Stand-in for the HERE SDK's CustomMetadataValue, which can't be had here: a renderer and online services.
package com.here.sdk.core;

public interface CustomMetadataValue {
    String getTag();
}
