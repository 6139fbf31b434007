package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for Cloud Firestore's FirebaseFirestore (Firestore is not served here): an in-memory
 * store per process. Collections hold documents under generated ids; a document is a map of
 * stored values (see DocumentMapper). Every call does its work at once on the caller's thread
 * under one lock and completes its Task; task listeners and snapshot events run on the main
 * thread. Data lives only as long as the process.
 */
public class FirebaseFirestore {

    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static FirebaseFirestore sInstance;

    /** Collection name -> document id -> data. A stored data map is never changed, only replaced. */
    private final Map<String, Map<String, Map<String, Object>>> mCollections = new HashMap<>();
    /** Document path -> snapshot listeners on it. */
    private final Map<String, List<Registration>> mListeners = new HashMap<>();
    private final Random mRandom = new Random();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseFirestore();
        }
        return sInstance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * Runs the function and commits its writes while holding the store's lock, so no other write
     * comes in between. Whatever the function throws fails the task and nothing is written.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        synchronized (this) {
            try {
                Transaction transaction = new Transaction(this);
                // The function runs exactly once, on the caller's thread with the lock held;
                // Firestore runs it on a background thread and may run it again when the documents
                // it read change.
                TResult result = function.apply(transaction);
                transaction.commit();
                source.setResult(result);
            } catch (Exception e) {
                source.setException(e);
            }
        }
        return source.getTask();
    }

    // The store, used by the other classes of this stand-in.

    static Timestamp now() {
        return new Timestamp(new Date());
    }

    synchronized DocumentReference add(String collection, Object data) {
        String id;
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 20; i++) {
                builder.append(ID_CHARS.charAt(mRandom.nextInt(ID_CHARS.length())));
            }
            id = builder.toString();
        } while (documents(collection).containsKey(id));

        DocumentReference reference = new DocumentReference(this, collection, id);
        write(reference, DocumentMapper.toDocument(data, now()));
        return reference;
    }

    synchronized Map<String, Object> read(DocumentReference reference) {
        return documents(reference.getCollection()).get(reference.getId());
    }

    synchronized List<DocumentSnapshot> query(String collection, List<Query.Filter> filters) {
        List<DocumentSnapshot> result = new ArrayList<>();
        // Matches come in the insertion order of the collection's map, whereas Firestore returns
        // them ordered by document id when no order is given.
        for (Map.Entry<String, Map<String, Object>> document : documents(collection).entrySet()) {
            boolean matches = true;
            for (Query.Filter filter : filters) {
                matches &= filter.matches(document.getValue());
            }
            if (matches) {
                DocumentReference reference = new DocumentReference(this, collection, document.getKey());
                result.add(new DocumentSnapshot(reference, document.getValue()));
            }
        }
        return result;
    }

    /**
     * Stores (or, with null data, deletes) a document and posts the new state to its listeners.
     */
    synchronized void write(DocumentReference reference, Map<String, Object> data) {
        if (data == null) {
            documents(reference.getCollection()).remove(reference.getId());
        } else {
            documents(reference.getCollection()).put(reference.getId(), data);
        }

        List<Registration> registrations = mListeners.get(reference.getPath());
        if (registrations != null) {
            for (Registration registration : registrations) {
                registration.post(new DocumentSnapshot(reference, data));
            }
        }
    }

    /**
     * The listener gets the current state of the document first, then every change.
     */
    synchronized ListenerRegistration listen(DocumentReference reference,
                                             EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(reference.getPath(), listener);
        List<Registration> registrations = mListeners.get(reference.getPath());
        if (registrations == null) {
            registrations = new ArrayList<>();
            mListeners.put(reference.getPath(), registrations);
        }
        registrations.add(registration);
        registration.post(new DocumentSnapshot(reference, read(reference)));
        return registration;
    }

    private Map<String, Map<String, Object>> documents(String collection) {
        Map<String, Map<String, Object>> documents = mCollections.get(collection);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            mCollections.put(collection, documents);
        }
        return documents;
    }

    private class Registration implements ListenerRegistration {

        private final String mPath;
        private final EventListener<DocumentSnapshot> mListener;
        private volatile boolean mRemoved = false;

        Registration(String path, EventListener<DocumentSnapshot> listener) {
            mPath = path;
            mListener = listener;
        }

        void post(DocumentSnapshot snapshot) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!mRemoved) {
                    mListener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            mRemoved = true;
            synchronized (FirebaseFirestore.this) {
                List<Registration> registrations = mListeners.get(mPath);
                if (registrations != null) {
                    registrations.remove(this);
                }
            }
        }
    }
}
