// Stand-in for the HERE SDK's VisibilityState, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

public enum VisibilityState { VISIBLE }
