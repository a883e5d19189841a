// Stand-in for the HERE SDK's Address, which can't be had here: a renderer and online services.
package com.here.sdk.search;

public final class Address {
    public final String addressText, city, state, country, postalCode;

    Address(android.location.Address a) {
        addressText = text(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
        city = text(a.getLocality());
        state = text(a.getAdminArea());
        country = text(a.getCountryName());
        postalCode = text(a.getPostalCode());
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
