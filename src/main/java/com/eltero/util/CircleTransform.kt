/*
 * Cuts the largest centred square out of the source bitmap and paints it through a clamped
 * BitmapShader as a filled, anti-aliased circle. The circle is drawn onto a size×size ARGB_8888
 * bitmap, so the corners outside the circle are left as they are. outWidth and outHeight play no
 * part in the result size.
 */
package com.eltero.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/**
 * A Glide transformation that crops the bitmap to a circle around its centre.
 */
class CircleTransform(context: Context) : BitmapTransformation(context) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val size = Math.min(toTransform.width, toTransform.height)
        // The offsets centre the square. For a 400×300 bitmap, size is 300, the x offset is
        // (400−300)/2 = 50 and the y offset is 0.
        val square = Bitmap.createBitmap(toTransform, (toTransform.width - size) / 2, (toTransform.height - size) / 2, size, size)
        // A bitmap of that size and config is reused from Glide's pool when one is free, and a new
        // one is allocated otherwise.
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888) ?: Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The centre and radius are equal, so a 300-pixel square gives a circle at (150,150) with
        // radius 150 that touches all four edges.
        val radius = size / 2f
        Canvas(result).drawCircle(radius, radius, radius, paint)
        return result
    }

    /**
     * Glide keys cached transformation results by this id, so every instance counts as the same
     * transformation.
     */
    override fun getId(): String = javaClass.name
}
