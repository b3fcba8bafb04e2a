// Stands for com.google.firebase.firestore.FirebaseFirestoreException: a failed read or write.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
