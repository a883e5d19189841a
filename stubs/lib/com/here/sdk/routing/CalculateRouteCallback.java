// Stand-in for the HERE SDK's CalculateRouteCallback, which can't be had here: a renderer and online services.
package com.here.sdk.routing;

import java.util.List;

public interface CalculateRouteCallback {
    void onRouteCalculated(RoutingError routingError, List<Route> routes);
}
