package com.hookedonplay.decoviewlib.charts;

/**
 * Stand-in for DecoView's series (DecoView is not served): a colour, a range, a value in it and
 * how long the arc takes to spin in.
 */
public final class SeriesItem {
    public final int color;
    public final float min;
    public final float max;
    public final float value;
    public final long spinDuration;

    private SeriesItem(Builder builder) {
        color = builder.color;
        min = builder.min;
        max = builder.max;
        value = builder.value;
        spinDuration = builder.spinDuration;
    }

    public static final class Builder {
        private final int color;
        private float min;
        private float max = 100f;
        private float value;
        private long spinDuration;

        public Builder(int color) {
            this.color = color;
        }

        public Builder setRange(float min, float max, float initialValue) {
            this.min = min;
            this.max = max;
            this.value = initialValue;
            return this;
        }

        public Builder setSpinDuration(long millis) {
            this.spinDuration = millis;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
