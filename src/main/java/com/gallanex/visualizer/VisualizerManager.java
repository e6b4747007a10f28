/*
 * Lazily created single instance that holds at most one WaveformView; updateData passes each frame
 * to that view, and frames sent while no view is attached are dropped.
 */
package com.gallanex.visualizer;

/**
 * Hands the recorder's FFT frames to the attached waveform view.
 */
public class VisualizerManager {
    private static VisualizerManager instance;
    private WaveformView view;

    public static VisualizerManager getInstance() {
        if (instance == null) {
            instance = new VisualizerManager();
        }
        return instance;
    }

    public void attachView(WaveformView view) {
        // Replaces any earlier view; passing null stops delivery.
        this.view = view;
    }

    public void updateData(double[] data) {
        if (view != null) {
            view.setData(data);
        }
    }
}
