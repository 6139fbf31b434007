package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stand-in for Cloud Firestore's DocumentSnapshot (Firestore is not served here): the data of one
 * document of the in-memory store at the time it was read; no data when it did not exist.
 */
public class DocumentSnapshot {

    private final DocumentReference mReference;
    private final Map<String, Object> mData;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        mReference = reference;
        mData = data;
    }

    public String getId() {
        return mReference.getId();
    }

    public DocumentReference getReference() {
        return mReference;
    }

    /**
     * A new object of the class built from the data (see DocumentMapper), or null when the
     * document does not exist.
     */
    public <T> T toObject(Class<T> valueType) {
        return mData == null ? null : DocumentMapper.toObject(mData, valueType);
    }
}
