// Stand-in for the HERE SDK's MapView, which can't be had here: a renderer and online services.
package com.here.sdk.mapview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.Point2D;
import com.here.sdk.gestures.Gestures;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws nothing, and its lifecycle methods are empty; unlike the HERE SDK, the only gesture is a
 * tap sent on each finger lift.
 */
public class MapView extends View implements MapViewBase {
    private final MapScene mapScene = new MapScene();
    private final MapCamera camera = new MapCamera(this);
    private final Gestures gestures = new Gestures();
    private final List<MapViewLifecycleListener> lifecycleListeners = new ArrayList<>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public MapScene getMapScene() {
        return mapScene;
    }

    public MapCamera getCamera() {
        return camera;
    }

    public Gestures getGestures() {
        return gestures;
    }

    public void addLifecycleListener(MapViewLifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    public void removeLifecycleListener(MapViewLifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    public GeoCoordinates viewToGeoCoordinates(Point2D viewCoordinates) {
        return camera.toGeo(viewCoordinates);
    }

    /**
     * Only markers are tested, against the pixel radius through MapCamera.toView.
     */
    public void pickMapItems(Point2D center, double radius, PickMapItemsCallback callback) {
        List<MapMarker> picked = new ArrayList<>();
        for (int i = mapScene.markers.size() - 1; i >= 0; i--) {
            MapMarker m = mapScene.markers.get(i);
            Point2D p = camera.toView(m.getCoordinates());
            if (Math.hypot(p.x - center.x, p.y - center.y) <= radius) picked.add(m);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onPickMapItems(new PickMapItemsResult(picked)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && gestures.getTapListener() != null) {
            gestures.getTapListener().onTap(new Point2D(event.getX(), event.getY()));
        }
        return true;
    }
}
