package com.google.firebase;

import java.util.Date;

/**
 * Stand-in for Firebase's Timestamp (the Firebase SDK is not served here): a point in time with
 * millisecond precision, as the Firestore stand-in stores dates and server write times.
 */
public class Timestamp implements Comparable<Timestamp> {

    private final long mMillis;

    public Timestamp(Date date) {
        mMillis = date.getTime();
    }

    public Date toDate() {
        return new Date(mMillis);
    }

    @Override
    public int compareTo(Timestamp other) {
        return Long.compare(mMillis, other.mMillis);
    }
}
