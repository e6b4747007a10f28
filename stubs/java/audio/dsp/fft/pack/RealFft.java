// Stand-in for the real FFT the recorder uses (stubs/): hands the work on to JTransforms.
package audio.dsp.fft.pack;

import org.jtransforms.fft.DoubleFFT_1D;

public class RealFft {
    private final DoubleFFT_1D fft;

    public RealFft(int n) {
        fft = new DoubleFFT_1D(n);
    }

    /**
     * In place: a[2k] and a[2k+1] become the real and imaginary parts of bin k (a[1] holds bin n/2).
     */
    public void transform(double[] a) {
        fft.realForward(a);
    }
}
