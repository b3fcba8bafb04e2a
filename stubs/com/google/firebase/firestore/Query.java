// Stands for com.google.firebase.firestore.Query: the documents of one collection, ordered by one field.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore firestore, String collectionPath, String orderField, Direction direction) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, collectionPath, field, direction);
    }

    // Metadata never changes in this store, so INCLUDE delivers the same snapshots as EXCLUDE.
    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        return firestore.listen(null, this, listener);
    }

    // A document lacking the order field is left out; ties go by document id in the same direction.
    QuerySnapshot snapshot(Map<String, Map<String, Object>> documents) {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
            String path = document.getKey();
            if (path.substring(0, path.lastIndexOf('/')).equals(collectionPath)
                    && (orderField == null || document.getValue().containsKey(orderField))) {
                result.add(new DocumentSnapshot(path, document.getValue()));
            }
        }
        Comparator<DocumentSnapshot> order = (a, b) -> {
            int c = orderField == null ? 0 : compareValues(a.value(orderField), b.value(orderField));
            return c != 0 ? c : a.getId().compareTo(b.getId());
        };
        result.sort(direction == Direction.DESCENDING ? order.reversed() : order);
        return new QuerySnapshot(result);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object x, Object y) {
        int c = Integer.compare(rank(x), rank(y));
        if (c != 0 || x == null) {
            return c;
        }
        if (x instanceof Long && y instanceof Long) {
            return Long.compare((Long) x, (Long) y);
        }
        if (x instanceof Number) {
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        }
        return x instanceof Comparable ? ((Comparable) x).compareTo(y) : 0;
    }

    // Values of different types sort null, booleans, numbers, strings, then the rest.
    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
