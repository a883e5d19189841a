// Stand-in for the HERE SDK's RoutingError, which can't be had here: a renderer and online services.
package com.here.sdk.routing;

public enum RoutingError {}
