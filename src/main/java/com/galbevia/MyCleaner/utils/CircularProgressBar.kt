/*
 * Draws a circular progress ring as a custom view, with a faint full circle as the track and an
 * arc over it for progress. Thickness, progress, color, min and max are read from XML attributes
 * at construction, and the two paints are built once from them. Measuring fixes the square bounds
 * that drawing uses, and each setter triggers a redraw.
 */
package com.galbevia.MyCleaner.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.galbevia.MyCleaner.R

import kotlin.math.roundToInt

class CircularProgressBar(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private var strokeWidth: Float = 4f
    private var progress: Float = 0f
    private var min: Int = 0
    private var max: Int = 100
    /**
     * At -90 degrees the arc starts at the top, since 0 degrees points right and angles grow
     * clockwise.
     */
    private var startAngle = -90

    private lateinit var backgroundPaint: Paint
    private lateinit var foregroundPaint: Paint
    private var color = Color.WHITE

    /**
     * Bounds of the ring are recomputed in onMeasure and reused by every onDraw, so drawing
     * allocates nothing.
     */
    private val rectF = RectF()

    init {
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CircularProgressBar,
            0, 0
        ).apply {
            try {
                strokeWidth = getDimension(R.styleable.CircularProgressBar_progressBarThickness, strokeWidth)
                progress = getFloat(R.styleable.CircularProgressBar_progress, progress)
                color = getInt(R.styleable.CircularProgressBar_progressbarColor, color)
                min = getInt(R.styleable.CircularProgressBar_min, min)
                max = getInt(R.styleable.CircularProgressBar_max, max)
            } finally {
                // The typed array is recycled in finally so that it is released even if reading an
                // attribute throws.
                recycle()
            }
        }

        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The track uses the same color at 30% of its alpha, so opaque white (alpha 255)
            // becomes alpha 77.
            color = adjustAlpha(this@CircularProgressBar.color, 0.3f)
            style = Paint.Style.STROKE
            strokeWidth = this@CircularProgressBar.strokeWidth
        }

        foregroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = this@CircularProgressBar.color
            style = Paint.Style.STROKE
            strokeWidth = this@CircularProgressBar.strokeWidth
        }
    }

    /**
     * Scales only the alpha channel and keeps RGB unchanged: alpha 200 with factor 0.3 gives 60.
     */
    private fun adjustAlpha(color: Int, factor: Float): Int {
        val alpha = (Color.alpha(color) * factor).roundToInt()
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Square view: side is the smaller of the default width and height
        val defaultHeight = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val chosenSize = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec).coerceAtMost(defaultHeight)
        setMeasuredDimension(chosenSize, chosenSize)
        // The bounds are inset by half the stroke on every side because a stroke is centered on
        // its path; without the inset, the ring's outer edge would be clipped.
        rectF.set(
            0 + strokeWidth / 2,
            0 + strokeWidth / 2,
            chosenSize - strokeWidth / 2,
            chosenSize - strokeWidth / 2
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawOval(rectF, backgroundPaint)
        // The sweep is progress as a share of max: progress 25 with max 100 sweeps 90 degrees
        // clockwise from the top.
        val angle = progress * 360 / max
        canvas?.drawArc(rectF, startAngle.toFloat(), angle, false, foregroundPaint)
    }

    /**
     * The setters only call invalidate, so they redraw without re-measuring and the bounds stay
     * unchanged.
     */
    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    fun setMin(min: Int) {
        this.min = min
        invalidate()
    }

    fun setMax(max: Int) {
        this.max = max
        invalidate()
    }
}
