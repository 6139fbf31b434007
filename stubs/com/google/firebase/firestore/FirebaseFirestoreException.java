package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's FirebaseFirestoreException (Firestore is not served here). The
 * in-memory store throws it itself only with NOT_FOUND, for an update of a missing document.
 */
public class FirebaseFirestoreException extends Exception {

    public enum Code {
        ABORTED,
        NOT_FOUND
    }

    public FirebaseFirestoreException(String message, Code code) {
        super(message + " (" + code + ")");
    }
}
