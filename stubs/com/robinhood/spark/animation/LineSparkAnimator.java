package com.robinhood.spark.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.robinhood.spark.SparkView;

/**
 * Stand-in for Spark's line animator (Spark is not served): the line is drawn in from left to
 * right.
 */
public class LineSparkAnimator implements SparkAnimator {
    @Override
    public Animator getAnimation(SparkView sparkView) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(a -> sparkView.setDrawnShare((Float) a.getAnimatedValue()));
        return animator;
    }
}
