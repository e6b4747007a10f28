package com.gallanex.util;

import java.util.Arrays;

public class PeakExtractor {

    /**
     * Returns {max, min} for each slice of S.length / nSegments samples, ignoring the remainder.
     * For example, 10 samples in 3 segments use indices 0-8. A zero nSegments throws
     * ArithmeticException.
     */
    public static short[][] computeSegmentExtremes(short[] S, int nSegments) {
        short[][] result=new short[nSegments][];
        int r=S.length/nSegments;
        for (int i=0;i<nSegments;i++) {
            short[] s=Arrays.copyOfRange(S, i*r, Math.min((i+1)*r, S.length));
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
