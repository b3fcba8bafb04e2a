// Stands for com.google.firebase.firestore.CollectionReference: a collection of the in-memory store.
package com.google.firebase.firestore;

/**
 * Query with no order field, so documents go by id; document() joins onto the path.
 */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, Direction.ASCENDING);
        if (path.split("/").length % 2 != 1) {
            throw new IllegalArgumentException("Invalid collection path: " + path);
        }
    }

    public String getPath() {
        return collectionPath;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath + "/" + documentPath);
    }
}
