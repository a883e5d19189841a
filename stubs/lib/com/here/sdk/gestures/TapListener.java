// Stand-in for the HERE SDK's TapListener, which can't be had here: a renderer and online services.
package com.here.sdk.gestures;

import com.here.sdk.core.Point2D;

public interface TapListener {
    void onTap(Point2D touchPoint);
}
