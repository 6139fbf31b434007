package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's FieldValue (Firestore is not served here): a marker value that
 * the in-memory store replaces with the write time when it stores it.
 */
public final class FieldValue {

    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
