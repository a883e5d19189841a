// Stand-in for the HERE SDK's LocationSimulatorOptions, which can't be had here: a renderer and online services.
package com.here.sdk.navigation;

public final class LocationSimulatorOptions {
}
