package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cloud Firestore's Transaction (Firestore is not served here). Reads see the
 * in-memory store as it is; writes are kept and applied together when the function has returned
 * (see FirebaseFirestore.runTransaction). An update of a document that does not exist then fails
 * the whole transaction.
 */
public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final FirebaseFirestore mFirestore;
    /** Kept writes in order: the field and value of an update, or null for a delete. */
    private final List<DocumentReference> mReferences = new ArrayList<>();
    private final List<Object[]> mUpdates = new ArrayList<>();

    Transaction(FirebaseFirestore firestore) {
        mFirestore = firestore;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        // A read after an update or delete is allowed here, whereas Firestore requires all reads
        // before any write.
        return new DocumentSnapshot(documentRef, mFirestore.read(documentRef));
    }

    public Transaction update(DocumentReference documentRef, String field, Object value) {
        mReferences.add(documentRef);
        mUpdates.add(new Object[]{field, value});
        return this;
    }

    public Transaction delete(DocumentReference documentRef) {
        mReferences.add(documentRef);
        mUpdates.add(null);
        return this;
    }

    /**
     * Called by runTransaction with the store's lock held.
     */
    void commit() throws FirebaseFirestoreException {
        Timestamp now = FirebaseFirestore.now();
        // Document path -> its new data (null: deleted), built before anything is stored.
        Map<String, Map<String, Object>> newData = new LinkedHashMap<>();
        Map<String, DocumentReference> references = new HashMap<>();

        for (int i = 0; i < mReferences.size(); i++) {
            DocumentReference reference = mReferences.get(i);
            Object[] update = mUpdates.get(i);
            String path = reference.getPath();
            Map<String, Object> data = newData.containsKey(path)
                    ? newData.get(path) : mFirestore.read(reference);

            if (update == null) {
                data = null;
            } else {
                if (data == null) {
                    throw new FirebaseFirestoreException("No document to update: " + path,
                            FirebaseFirestoreException.Code.NOT_FOUND);
                }
                data = new LinkedHashMap<>(data);
                // The field is stored as one top-level key, so a dotted path does not update a
                // nested field as it does in Firestore.
                data.put((String) update[0], DocumentMapper.toStored(update[1], now));
            }
            newData.put(path, data);
            references.put(path, reference);
        }

        for (Map.Entry<String, Map<String, Object>> entry : newData.entrySet()) {
            mFirestore.write(references.get(entry.getKey()), entry.getValue());
        }
    }
}
