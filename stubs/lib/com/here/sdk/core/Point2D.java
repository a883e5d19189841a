// Stand-in for the HERE SDK's Point2D, which can't be had here: a renderer and online services.
package com.here.sdk.core;

public final class Point2D {
    public final double x;
    public final double y;

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
