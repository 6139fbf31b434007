package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for Cloud Firestore's DocumentReference (Firestore is not served here): the address of
 * one document of the in-memory store, whether or not it exists.
 */
public class DocumentReference {

    private final FirebaseFirestore mFirestore;
    private final String mCollection;
    private final String mId;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        mFirestore = firestore;
        mCollection = collection;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        mFirestore.write(this, null);
        source.setResult(null);
        return source.getTask();
    }

    /**
     * The listener receives the current state on the main thread, then every change, a deletion
     * as a snapshot without data, until the registration is removed.
     */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return mFirestore.listen(this, listener);
    }

    String getCollection() {
        return mCollection;
    }

    String getPath() {
        return mCollection + "/" + mId;
    }
}
