package com.google.firebase.firestore;

/**
 * Stand-in for Cloud Firestore's ListenerRegistration (Firestore is not served here): remove()
 * stops the snapshot listener, including events already posted but not yet delivered.
 */
public interface ListenerRegistration {

    void remove();
}
