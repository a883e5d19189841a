// Stand-in for the HERE SDK's SearchCallback, which can't be had here: a renderer and online services.
package com.here.sdk.search;

import java.util.List;

public interface SearchCallback {
    void onSearchCompleted(SearchError searchError, List<Place> places);
}
