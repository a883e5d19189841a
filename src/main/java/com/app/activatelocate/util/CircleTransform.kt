/*
 * Picasso transformation that crops the source to a centered square and draws it as a circle on a
 * new ARGB bitmap. The key "circle" lets Picasso cache these results apart from untransformed
 * images.
 */
package com.app.activatelocate.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

class CircleTransform : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val size = minOf(source.width, source.height)
        // For example, 200×100 gives size 100 and a crop starting at x 50, y 0.
        val squared = Bitmap.createBitmap(source, (source.width - size) / 2, (source.height - size) / 2, size, size)
        // Picasso expects the input recycled when a different bitmap is returned. createBitmap can
        // return the source itself when it is already square, so it is recycled only in that other
        // case.
        if (squared != source) source.recycle()
        val circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val r = size / 2f
        Canvas(circle).drawCircle(r, r, r, paint)
        // The square is only read through the shader while drawing, so it can be recycled
        // afterwards.
        squared.recycle()
        return circle
    }

    override fun key() = "circle"
}
