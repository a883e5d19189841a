// Stand-in for the HERE SDK's ManeuverAction, which can't be had here: a renderer and online services.
package com.here.sdk.routing;

public enum ManeuverAction { DEPART, ARRIVE }
