/*
 * Draws three orange bars in a five-slot row (bar, gap, bar, gap, bar). While setPlaying(true)
 * holds, each onDraw advances the shared step counter and schedules the next frame 150 ms later,
 * so the bars keep cycling through heights. When not playing, all three stand at 40% of the view's
 * height.
 */
package com.gallanex.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three small bars marking the row that plays: they move while playing and stand still when paused.
 */
public class WaveBar extends View {
    private final Paint paint = new Paint();
    private boolean playing;
    private int step;

    public WaveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(255, 152, 0));
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() / 5f;
        for (int i = 0; i < 3; i++) {
            // Playing heights run from 1/5 to 5/5, offset by two steps per bar: at step 0 the bars
            // are 1/5, 3/5 and 5/5; at step 1 they are 2/5, 4/5 and 1/5.
            float level = playing ? ((step + i * 2) % 5 + 1) / 5f : 0.4f;
            canvas.drawRect((2 * i) * width, getHeight() * (1 - level), (2 * i + 1) * width, getHeight(), paint);
        }
        // The frame loop lives in onDraw itself: once playing is false, no further frame is
        // posted, and step keeps its value for the next start.
        if (playing) {
            step++;
            postInvalidateDelayed(150);
        }
    }
}
