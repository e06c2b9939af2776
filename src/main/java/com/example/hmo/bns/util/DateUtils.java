package com.example.hmo.bns.util;

/** Time arithmetic on epoch-millisecond stamps. */
public class DateUtils {

    /** Seconds gone since timing (epoch millis); 0 for a stamp in the future. */
    public static long getTimePassed(long timing) {
        return Math.max(0, (System.currentTimeMillis() - timing) / 1000);
    }
}
