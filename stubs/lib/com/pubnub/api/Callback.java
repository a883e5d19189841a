// Stand-in for PubNub's Callback, which can't be had here: a cloud service with no server here.
package com.pubnub.api;

public abstract class Callback {
    public void successCallback(String channel, Object message) {
    }

    public void errorCallback(String channel, PubnubError error) {
    }

    public void connectCallback(String channel, Object message) {
    }

    public void disconnectCallback(String channel, Object message) {
    }

    public void reconnectCallback(String channel, Object message) {
    }
}
