// Stand-in for PubNub's PubnubError, which can't be had here: a cloud service with no server here.
package com.pubnub.api;

public class PubnubError {
    public final int errorCode;
    public final String errorString;

    PubnubError(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    @Override
    public String toString() {
        return "Error " + errorCode + "-" + errorString;
    }
}
