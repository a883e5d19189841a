// Stand-in for the HERE SDK's ManeuverNotificationListener, which can't be had here: a renderer and online services.
package com.here.sdk.navigation;

public interface ManeuverNotificationListener {
    void onManeuverNotification(String text);
}
