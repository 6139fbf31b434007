package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's EventListener (Firestore is not served here). The in-memory
 * store never reports an error, so error is always null.
 */
public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}
