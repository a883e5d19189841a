// Stand-in for PubNub's PubnubException, which can't be had here: a cloud service with no server here.
package com.pubnub.api;

public class PubnubException extends Exception {
    PubnubException(String message) {
        super(message);
    }
}
