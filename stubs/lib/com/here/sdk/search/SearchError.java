// Stand-in for the HERE SDK's SearchError, which can't be had here: a renderer and online services.
package com.here.sdk.search;

public enum SearchError { NO_RESULTS_FOUND, OPERATION_FAILED }
