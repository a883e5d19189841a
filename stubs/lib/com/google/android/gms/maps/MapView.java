// Stand-in for Google Maps' MapView, which can't be had here (no Play services on the device): an empty frame.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }
}
