package com.robinhood.spark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.robinhood.spark.animation.SparkAnimator;

/**
 * Stand-in for Spark's sparkline (Spark is not served): the adapter's points as a line across the
 * view, scaled between their lowest and highest values; an animator, if set, draws it in.
 */
public class SparkView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path line = new Path();
    private SparkAdapter adapter;
    private SparkAnimator sparkAnimator;
    private float drawnShare = 1f;

    /**
     * Layout attributes go only to View, so the line is always a white 4-pixel stroke, whereas
     * Spark reads line colour and width from them.
     */
    public SparkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(Color.WHITE);
    }

    public SparkAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(SparkAdapter sparkAdapter) {
        adapter = sparkAdapter;
        if (sparkAnimator != null) {
            sparkAnimator.getAnimation(this).start();
        }
        invalidate();
    }

    public SparkAnimator getSparkAnimator() {
        return sparkAnimator;
    }

    public void setSparkAnimator(SparkAnimator animator) {
        sparkAnimator = animator;
    }

    /** How much of the line, from the left, is drawn (0 to 1). */
    public void setDrawnShare(float share) {
        drawnShare = share;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        float low = Float.MAX_VALUE;
        float high = -Float.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            low = Math.min(low, adapter.getY(i));
            high = Math.max(high, adapter.getY(i));
        }
        float range = high > low ? high - low : 1f;
        // Points span the whole width and height, ignoring padding, which Spark leaves clear
        // around the line.
        float step = count > 1 ? getWidth() * drawnShare / (count - 1) : 0f;
        line.reset();
        for (int i = 0; i < count; i++) {
            float y = getHeight() - (adapter.getY(i) - low) / range * getHeight();
            if (i == 0) {
                line.moveTo(0, y);
            } else {
                line.lineTo(i * step, y);
            }
        }
        if (count == 1) {
            line.lineTo(getWidth() * drawnShare, getHeight());
        }
        canvas.drawPath(line, paint);
    }
}
