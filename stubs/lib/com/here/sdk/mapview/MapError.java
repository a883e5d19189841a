// Stand-in for the HERE SDK's MapError, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

public enum MapError {}
