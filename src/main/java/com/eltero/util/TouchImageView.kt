/*
 * Keeps one Matrix as the image transform. onSizeChanged resets it so the whole drawable fits
 * centred. The scale listener multiplies pinch zoom into it around the fingers' focus point, and
 * onTouchEvent adds one-finger drags as translations. After each change the matrix is assigned to
 * imageMatrix again so the view picks it up and redraws. Zoom and pan build up with no bounds, and
 * a drawable set after the last size change is not refitted.
 */
package com.eltero.util

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * An ImageView the user can zoom with two fingers and pan with one. It starts with the whole
 * image fitted in the view.
 */
class TouchImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    private val viewMatrix = Matrix()
    /**
     * The previous pointer position; each pan step moves by the difference from it.
     */
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Each call multiplies in only the change since the previous scale event, so the zoom
            // builds up across the gesture.
            viewMatrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
            imageMatrix = viewMatrix
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With no drawable there is nothing to fit, and the matrix keeps whatever it held before.
        val image = drawable ?: return
        // For example, a 1000×500 image in a 500×500 view is scaled by 0.5 to 500×250 and moved
        // down 125 pixels to centre it.
        viewMatrix.setRectToRect(RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat()),
                RectF(0f, 0f, w.toFloat(), h.toFloat()), Matrix.ScaleToFit.CENTER)
        imageMatrix = viewMatrix
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event goes to the detector first, so it can track a pinch while this method also
        // records positions.
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Panning goes on from the finger that stays down.
                val index = if (event.actionIndex == 0) 1 else 0
                lastX = event.getX(index)
                lastY = event.getY(index)
            }
            MotionEvent.ACTION_MOVE -> {
                // No pan happens during a pinch or with several fingers, so a zoom does not also
                // drag the image. Positions are still updated so the next pan starts from here
                // without a jump.
                if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                    viewMatrix.postTranslate(event.x - lastX, event.y - lastY)
                    imageMatrix = viewMatrix
                }
                lastX = event.x
                lastY = event.y
            }
        }
        // The view returns true for every event, DOWN included; otherwise it would not receive the
        // MOVE events that follow.
        return true
    }
}
