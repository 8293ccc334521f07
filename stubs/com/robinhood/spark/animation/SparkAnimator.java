package com.robinhood.spark.animation;

import android.animation.Animator;

import com.robinhood.spark.SparkView;

/**
 * Stand-in for Spark's animator interface (Spark is not served).
 */
public interface SparkAnimator {
    Animator getAnimation(SparkView sparkView);
}
