// Stand-in for the HERE SDK's CarOptions, which can't be had here: a renderer and online services.
package com.here.sdk.routing;

public final class CarOptions {
}
