// Stand-in for the HERE SDK's LanguageCode, which can't be had here: a renderer and online services.
package com.here.sdk.core;

public enum LanguageCode { EN_US, EN_GB }
