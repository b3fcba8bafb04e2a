// Stands for com.google.firebase.firestore.FirebaseFirestore: one in-memory store per process, listeners called on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();

    // Document path -> fields. A stored map is replaced on each write, never changed in place.
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        Transaction transaction = new Transaction();
        try {
            TResult result = updateFunction.apply(transaction);
            // Updates are applied only after the function returns without throwing; unlike
            // Firestore, the function runs once, on the calling thread, and the task is already
            // complete when returned.
            update(transaction.paths, transaction.changes);
            return Tasks.forResult(result);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    synchronized DocumentSnapshot snapshot(String path) {
        return new DocumentSnapshot(path, documents.get(path));
    }

    synchronized void set(String path, Map<String, Object> data, boolean merge) {
        documents.put(path, apply(merge ? documents.get(path) : null, data, merge));
        changed(path);
    }

    // Applies all updates or, when one document is missing, none.
    synchronized void update(List<String> paths, List<Map<String, Object>> changes) throws FirebaseFirestoreException {
        for (String path : paths) {
            if (!documents.containsKey(path)) {
                throw new FirebaseFirestoreException("No document to update: " + path);
            }
        }
        for (int i = 0; i < paths.size(); i++) {
            // A dotted key such as "a.b" becomes a top-level field of that literal name here,
            // whereas Firestore's update reads it as a path to a nested field.
            documents.put(paths.get(i), apply(documents.get(paths.get(i)), changes.get(i), false));
            changed(paths.get(i));
        }
    }

    @SuppressWarnings("unchecked")
    synchronized ListenerRegistration listen(String documentPath, Query query, EventListener<?> listener) {
        Registration registration = new Registration(documentPath, query, (EventListener<Object>) listener);
        registrations.add(registration);
        deliver(registration);
        return registration;
    }

    private void changed(String path) {
        String collectionPath = path.substring(0, path.lastIndexOf('/'));
        for (Registration registration : registrations) {
            if (path.equals(registration.documentPath)
                    || registration.query != null && collectionPath.equals(registration.query.collectionPath)) {
                // Every write in the collection raises a new query snapshot here, even when the
                // query's results stay the same, which Firestore does not do while metadata
                // changes are excluded.
                deliver(registration);
            }
        }
    }

    private void deliver(Registration registration) {
        Object snapshot = registration.query == null
                ? snapshot(registration.documentPath) : registration.query.snapshot(documents);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!registration.removed) {
                registration.listener.onEvent(snapshot, null);
            }
        });
    }

    // Merge combines nested maps too; a plain set or update replaces each given top-level field.
    @SuppressWarnings("unchecked")
    private static Map<String, Object> apply(Map<String, Object> old, Map<String, Object> changes, boolean merge) {
        Map<String, Object> result = old == null ? new HashMap<>() : new HashMap<>(old);
        for (Map.Entry<String, Object> change : changes.entrySet()) {
            Object previous = result.get(change.getKey());
            Object value = change.getValue();
            if (value instanceof FieldValue) {
                result.put(change.getKey(), ((FieldValue) value).applyTo(previous));
            } else if (merge && value instanceof Map && previous instanceof Map) {
                result.put(change.getKey(), apply((Map<String, Object>) previous, (Map<String, Object>) value, true));
            } else {
                result.put(change.getKey(), normalize(value));
            }
        }
        return result;
    }

    // Stores whole numbers as Long and fractions as Double, in fresh maps and lists.
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value instanceof Map) {
            return apply(null, (Map<String, Object>) value, false);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(normalize(item));
            }
            return list;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        return value;
    }

    private class Registration implements ListenerRegistration {
        final String documentPath;
        final Query query;
        final EventListener<Object> listener;
        volatile boolean removed;

        Registration(String documentPath, Query query, EventListener<Object> listener) {
            this.documentPath = documentPath;
            this.query = query;
            this.listener = listener;
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                removed = true;
                registrations.remove(this);
            }
        }
    }
}
