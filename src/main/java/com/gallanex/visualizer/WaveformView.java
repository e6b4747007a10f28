/*
 * setData copies each frame and, once startAnimation has set the flag, posts a redraw through
 * postInvalidate, which may be called off the UI thread. onDraw reads the frame as interleaved
 * real and imaginary values. It draws the magnitude of each pair as a bar mirrored above and below
 * the vertical middle.
 */
package com.gallanex.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the magnitudes of the last FFT frame as vertical bars once startAnimation has been called.
 */
public class WaveformView extends View {
    private final Paint paint = new Paint();
    private double[] data;
    private boolean animating;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(255, 152, 0));
    }

    public void startAnimation() {
        animating = true;
        invalidate();
    }

    public double[] getData() {
        return data;
    }

    void setData(double[] frame) {
        // The clone keeps later writes to the caller's array from changing the frame being drawn;
        // a null frame throws here.
        data = frame.clone();
        if (animating) {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before startAnimation, or before a frame holding at least one
        // real/imaginary pair has arrived.
        if (!animating || data == null || data.length < 2) {
            return;
        }
        // One bar per pair, capped at 64: a 256-value frame gives 64 bars, while a 10-value frame
        // gives 5 bars, each a fifth of the width.
        int bars = Math.min(64, data.length / 2);
        float width = (float) getWidth() / bars;
        float mid = getHeight() / 2f;
        for (int i = 0; i < bars; i++) {
            double re = data[2 * i];
            double im = data[2 * i + 1];
            // A magnitude of 8 fills the half-height; e.g. re 3 and im 4 give magnitude 5, so h is
            // 5/8 of mid, and anything above 8 is clamped to mid.
            float h = (float) Math.min(mid, Math.hypot(re, im) * mid / 8);
            // The minus one leaves a one-pixel gap between neighbouring bars.
            canvas.drawRect(i * width, mid - h, (i + 1) * width - 1, mid + h, paint);
        }
    }
}
