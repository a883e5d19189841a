// Stand-in for the HERE SDK's Gestures, which can't be had here: a renderer and online services.
package com.here.sdk.gestures;

public final class Gestures {
    private TapListener tapListener;

    public TapListener getTapListener() {
        return tapListener;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }
}
