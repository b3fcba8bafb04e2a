// Stands for com.google.firebase.firestore.QuerySnapshot: the documents a query matched at one moment, in its order.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {
    private static final SnapshotMetadata metadata = new SnapshotMetadata();
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = documents;
    }

    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }
}
