// Stands for com.google.firebase.firestore.DocumentReference: reads, writes and listens to one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        if (path.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document path: " + path);
        }
        this.firestore = firestore;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.snapshot(path));
    }

    public Task<Void> set(Object data) {
        return write(data, false);
    }

    // SetOptions.merge() is the only option there is.
    public Task<Void> set(Object data, SetOptions options) {
        return write(data, true);
    }

    @SuppressWarnings("unchecked")
    private Task<Void> write(Object data, boolean merge) {
        // Data must be a Map here, or the cast throws ClassCastException, whereas Firestore also
        // accepts a plain Java object and stores its properties.
        firestore.set(path, (Map<String, Object>) data, merge);
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        try {
            firestore.update(Collections.singletonList(path),
                    Collections.singletonList(fields(field, value, moreFieldsAndValues)));
            return Tasks.forResult(null);
        } catch (FirebaseFirestoreException e) {
            return Tasks.forException(e);
        }
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, null, listener);
    }

    // Metadata never changes in this store, so INCLUDE delivers the same snapshots as EXCLUDE.
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, null, listener);
    }

    static Map<String, Object> fields(String field, Object value, Object[] moreFieldsAndValues) {
        Map<String, Object> fields = new HashMap<>();
        fields.put(field, value);
        // A trailing field with no value is silently dropped here; Firestore rejects an unpaired
        // field with IllegalArgumentException.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return fields;
    }
}
