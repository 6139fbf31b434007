package com.google.firebase.firestore;

import java.util.List;

/**
 * Stand-in for Cloud Firestore's QuerySnapshot (Firestore is not served here): the documents a
 * query matched in the in-memory store when it ran.
 */
public class QuerySnapshot {

    private final List<DocumentSnapshot> mDocuments;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        mDocuments = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return mDocuments;
    }
}
