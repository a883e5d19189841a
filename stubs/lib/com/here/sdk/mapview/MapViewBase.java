// Stand-in for the HERE SDK's MapViewBase, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

public interface MapViewBase {
    interface PickMapItemsCallback {
        void onPickMapItems(PickMapItemsResult pickMapItemsResult);
    }
}
