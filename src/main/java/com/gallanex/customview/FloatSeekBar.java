/*
 * Maps an integer seek bar onto a float range whose two ends can be set by the FloatSeekBar XML
 * attributes; getValue and setValue convert linearly between progress and value.
 */
package com.gallanex.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.voiceeffect.changevoice.voiceconverter.R;

public class FloatSeekBar extends AppCompatSeekBar {

    /**
     * Without attributes, progress 0 reads as maxValue (−12) and full progress reads as minValue
     * (12).
     */
    private float minValue = 12f;
    private float maxValue = -12f;

    public FloatSeekBar(Context context) {
        super(context);
    }

    public FloatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FloatSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    public float getValue() {
        // With max 100 and the defaults, progress 25 gives fraction 0.25 and −12 + 24 × 0.25 = −6.
        float fraction = (float) getProgress() / (float) getMax();
        return maxValue + ((minValue - maxValue) * fraction);
    }

    public void setValue(float value) {
        // This is the inverse of getValue: setValue(−6) gives (−6 + 12) / 24 × 100 = 25, and the
        // int cast truncates toward zero.
        value = value - maxValue;
        float fraction = value / (minValue - maxValue);
        int newProgress = (int) (fraction * (float) getMax());
        setProgress(newProgress);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray types = getContext().obtainStyledAttributes(attrs, R.styleable.FloatSeekBar);
        int size = types.getIndexCount();
        // Only attributes present in the XML are visited, so a missing one keeps its field
        // default.
        for (int i = 0; i < size; ++i) {
            int attr = types.getIndex(i);

            switch (attr) {
                case R.styleable.FloatSeekBar_minValue:
                    minValue = types.getFloat(attr, 0.5f);
                    break;
                case R.styleable.FloatSeekBar_maxValue:
                    maxValue = types.getFloat(attr, 0f);
                    break;
            }

        }
        types.recycle();
    }

}
