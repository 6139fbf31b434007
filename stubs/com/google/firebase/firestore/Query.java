package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Cloud Firestore's Query (Firestore is not served here): the documents of one
 * collection of the in-memory store that pass every filter. A filter value is turned into its
 * stored form first, so an enum matches its name and an Integer matches the stored Long.
 */
public class Query {

    final FirebaseFirestore mFirestore;
    final String mCollection;
    private final List<Filter> mFilters;

    Query(FirebaseFirestore firestore, String collection, List<Filter> filters) {
        mFirestore = firestore;
        mCollection = collection;
        mFilters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        return where(new Filter(field, false, value));
    }

    /**
     * Only values of the same kind compare (numbers, text, timestamps, booleans); a document
     * without the field, or with a value of another kind, does not match.
     */
    public Query whereLessThan(String field, Object value) {
        // A null value here simply matches nothing, whereas Firestore rejects a range filter on
        // null.
        return where(new Filter(field, true, value));
    }

    public Task<QuerySnapshot> get() {
        TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        source.setResult(new QuerySnapshot(mFirestore.query(mCollection, mFilters)));
        return source.getTask();
    }

    private Query where(Filter filter) {
        List<Filter> filters = new ArrayList<>(mFilters);
        filters.add(filter);
        return new Query(mFirestore, mCollection, Collections.unmodifiableList(filters));
    }

    static final class Filter {

        private final String mField;
        private final boolean mLessThan;
        private final Object mValue;

        Filter(String field, boolean lessThan, Object value) {
            mField = field;
            mLessThan = lessThan;
            mValue = DocumentMapper.toStored(value, FirebaseFirestore.now());
        }

        boolean matches(Map<String, Object> document) {
            // The field name is looked up as one top-level key, so a dotted path never reaches a
            // nested field, whereas Firestore reads it as a path.
            if (!document.containsKey(mField)) {
                return false;
            }
            Object value = document.get(mField);
            Integer order = compare(value, mValue);
            if (mLessThan) {
                return order != null && order < 0;
            }
            return order != null ? order == 0 : Objects.equals(value, mValue);
        }

        /**
         * The order of two stored values of the same kind, or null when they do not compare.
         */
        @SuppressWarnings("unchecked")
        private static Integer compare(Object a, Object b) {
            if (a instanceof Number && b instanceof Number) {
                if (a instanceof Double || b instanceof Double) {
                    return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
                }
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            if ((a instanceof String && b instanceof String)
                    || (a instanceof Timestamp && b instanceof Timestamp)
                    || (a instanceof Boolean && b instanceof Boolean)) {
                return ((Comparable<Object>) a).compareTo(b);
            }
            return null;
        }
    }
}
