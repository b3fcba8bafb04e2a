// Stands for com.google.firebase.firestore.Transaction: updates collected by the function and applied together.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transaction {
    final List<String> paths = new ArrayList<>();
    final List<Map<String, Object>> changes = new ArrayList<>();

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    Transaction() {
    }

    /**
     * Updates are the only operation here; Firestore transactions also get, set and delete.
     */
    public Transaction update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        paths.add(documentRef.getPath());
        changes.add(DocumentReference.fields(field, value, moreFieldsAndValues));
        return this;
    }
}
