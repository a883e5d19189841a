/*
 * A Picasso target tied to one LandingActivity. The incident_image view is looked up by id when
 * the bitmap arrives, and a failure or the prepare step leaves the view unchanged.
 */
package com.app.activatelocate.ui.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.app.activatelocate.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Shows the loaded incident image in the incident panel.
 */
class MarkerImageTarget(private val activity: LandingActivity) : Target {
    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
        activity.findViewById<ImageView>(R.id.incident_image).setImageBitmap(bitmap)
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
}
