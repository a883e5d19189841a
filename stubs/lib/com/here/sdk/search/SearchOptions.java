// Stand-in for the HERE SDK's SearchOptions, which can't be had here: a renderer and online services.
package com.here.sdk.search;

import com.here.sdk.core.LanguageCode;

public final class SearchOptions {
    public LanguageCode languageCode;
    public Integer maxItems;
}
