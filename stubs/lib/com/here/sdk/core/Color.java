// Stand-in for the HERE SDK's Color, which can't be had here: a renderer and online services.
package com.here.sdk.core;

public final class Color {
    public final float red, green, blue, alpha;

    private Color(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    public static Color valueOf(float red, float green, float blue, float alpha) {
        return new Color(red, green, blue, alpha);
    }
}
