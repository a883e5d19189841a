// Stand-in for the HERE SDK's InstantiationErrorCode, which can't be had here: a renderer and online services.
package com.here.sdk.core.errors;

public enum InstantiationErrorCode {}
