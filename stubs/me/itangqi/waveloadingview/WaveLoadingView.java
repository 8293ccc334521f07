package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for WaveLoadingView (the library is not served): a wave in the wave colour, filled from
 * the bottom up to the progress value (0 to 100).
 */
public class WaveLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private int progressValue;
    private int waveColor = Color.CYAN;

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(int progress) {
        progressValue = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getWaveColor() {
        return waveColor;
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws a still wave filling the whole rectangle, ignoring layout attributes, whereas the
        // library animates its wave and clips it to a chosen shape.
        super.onDraw(canvas);
        float level = getHeight() * (100 - progressValue) / 100f;
        float amplitude = getHeight() / 40f;
        wave.reset();
        wave.moveTo(0, level);
        for (int x = 0; x <= getWidth(); x += 4) {
            wave.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / Math.max(1, getWidth())));
        }
        wave.lineTo(getWidth(), getHeight());
        wave.lineTo(0, getHeight());
        wave.close();
        paint.setColor(waveColor);
        canvas.drawPath(wave, paint);
    }
}
