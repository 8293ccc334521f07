package com.robinhood.spark;

/**
 * Stand-in for Spark's adapter (Spark is not served): the points a SparkView draws.
 */
public abstract class SparkAdapter {
    public abstract int getCount();

    public abstract Object getItem(int index);

    public abstract float getY(int index);
}
