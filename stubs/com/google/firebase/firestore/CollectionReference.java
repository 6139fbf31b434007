package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;

/**
 * Stand-in for Cloud Firestore's CollectionReference (Firestore is not served here): a collection
 * of the in-memory store, queried as a whole or written to with add.
 */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String collection) {
        super(firestore, collection, Collections.emptyList());
    }

    /**
     * Stores the object (a Map or a bean, see DocumentMapper) as a new document with a generated
     * id.
     */
    public Task<DocumentReference> add(Object data) {
        TaskCompletionSource<DocumentReference> source = new TaskCompletionSource<>();
        source.setResult(mFirestore.add(mCollection, data));
        return source.getTask();
    }
}
