// Stand-in for the HERE SDK's MapScheme, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

public enum MapScheme { NORMAL_DAY, NORMAL_NIGHT, SATELLITE, HYBRID_DAY }
