// Stand-in for the HERE SDK's InstantiationErrorException, which can't be had here: a renderer and online services.
package com.here.sdk.core.errors;

public final class InstantiationErrorException extends Exception {
    public final InstantiationErrorCode error;

    public InstantiationErrorException(InstantiationErrorCode error) {
        this.error = error;
    }
}
