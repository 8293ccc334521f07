package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DecoView's ring chart (DecoView is not served): each series is an arc on one ring,
 * drawn from the top in the order added, its share of the circle being its value's share of its
 * range; it spins in over the series' spin duration.
 */
public class DecoView extends View {
    private final List<SeriesItem> series = new ArrayList<>();
    private final List<Float> shown = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Adds a series and returns its index. */
    public int addSeries(SeriesItem item) {
        int index = series.size();
        series.add(item);
        shown.add(0f);
        ValueAnimator spin = ValueAnimator.ofFloat(0f, 1f).setDuration(item.spinDuration);
        spin.addUpdateListener(animator -> {
            shown.set(index, (Float) animator.getAnimatedValue());
            invalidate();
        });
        spin.start();
        return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        for (int i = 0; i < series.size(); i++) {
            SeriesItem item = series.get(i);
            float share = item.max > item.min ? (item.value - item.min) / (item.max - item.min) : 0f;
            paint.setColor(item.color);
            canvas.drawArc(oval, -90f, 360f * share * shown.get(i), false, paint);
        }
    }
}
