// Stands for com.google.firebase.firestore.FieldValue: increment() adds to a stored number (a missing or non-numeric field counts as 0).
package com.google.firebase.firestore;

public final class FieldValue {
    private final long operand;

    private FieldValue(long operand) {
        this.operand = operand;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    Object applyTo(Object previous) {
        if (previous instanceof Double) {
            return (Double) previous + operand;
        }
        return previous instanceof Long ? (Long) previous + operand : operand;
    }
}
