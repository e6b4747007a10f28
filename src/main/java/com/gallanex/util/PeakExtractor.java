package com.gallanex.util;

import java.util.Arrays;

public class PeakExtractor {

    /**
     * Returns {max, min} for each slice of S.length / nSegments samples, ignoring the remainder.
     * For example, 10 samples in 3 segments use indices 0-8. With fewer samples than segments,
     * segment i takes the one sample at i * S.length / nSegments, e.g. 2 samples in 3 segments take
     * samples 0, 0 and 1. A zero nSegments throws ArithmeticException.
     */
    public static short[][] computeSegmentExtremes(short[] S, int nSegments) {
        short[][] result=new short[nSegments][];
        int r=S.length/nSegments;
        for (int i=0;i<nSegments;i++) {
            int from = r > 0 ? i*r : i*S.length/nSegments;
            short[] s=Arrays.copyOfRange(S, from, Math.min(Math.max((i+1)*r, from+1), S.length));
            short min = Short.MAX_VALUE;
            short max = Short.MIN_VALUE;
            for (short v : s) {
                min = (short) Math.min(min, v);
                max = (short) Math.max(max, v);
            }
            result[i]=new short[]{max, min};
        }
        return result;
    }


}
