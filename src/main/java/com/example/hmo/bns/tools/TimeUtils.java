package com.example.hmo.bns.tools;

import android.content.Context;
import android.text.format.DateUtils;

/** Times shown relative to now. */
public class TimeUtils {

    /** "5 minutes ago" for a time in milliseconds; abbreviated ("5 min. ago") when shortForm. */
    public static String ago(long time, Context context, boolean shortForm) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, shortForm ? DateUtils.FORMAT_ABBREV_RELATIVE : 0).toString();
    }

    /** Seconds elapsed since a time in milliseconds. */
    public static long agoInSeconds(long time, Context context) {
        return (System.currentTimeMillis() - time) / 1000;
    }
}
