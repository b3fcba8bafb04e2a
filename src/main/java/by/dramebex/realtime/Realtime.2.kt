/*
 * Wraps Firestore snapshot listeners so each delivered document or query snapshot is handled in
 * its own GlobalScope coroutine. Listener errors are logged to Logcat and Crashlytics, and
 * exceptions thrown by the handler block reach a shared handler that reports them to Crashlytics.
 * The extension functions return the ListenerRegistration, which callers remove to stop listening.
 */
package by.dramebex.realtime

import android.util.Log
import androidx.lifecycle.h0
import com.crashlytics.android.Crashlytics
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.MetadataChanges
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Records failures of the launched snapshot handlers as non-fatal Crashlytics exceptions.
 */
private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
    Crashlytics.logException(throwable)
}

fun DocumentReference.listenToDocument(block: CoroutineScope.(DocumentSnapshot) -> Unit) = addDocumentListener(this, block)

fun Query.listenToQuery(path:String, block: CoroutineScope.(QuerySnapshot) -> Unit) = addQueryListener(this, path, block)

/**
 * The path goes into both the Logcat message and a Crashlytics log line before the exception is
 * recorded, so each report shows which reference failed.
 */
internal fun logError(path:String, firebaseError: FirebaseFirestoreException) {
    Log.w("Realtime", path, firebaseError)
    Crashlytics.log("Firestore: $path")
    Crashlytics.logException(firebaseError)
}

fun logFirestoreError(path: String, firebaseError: FirebaseFirestoreException) {
    logError(path, firebaseError)
}

/**
 * Set value to LiveData only if values are not equal
 */
private fun <T> h0<T>.updateIfChanged(value: T) {
    // Compares a() with the new value using equals and calls a(value) only when they differ.
    if (this.a() != value) {
        this.a(value)
    }
}

fun <T> h0<T>.postIfChanged(value: T) {
    this.updateIfChanged(value)
}

fun getExceptionHandler() = exceptionHandler

private fun addDocumentListener(ref: DocumentReference, block: CoroutineScope.(DocumentSnapshot) -> Unit): ListenerRegistration {
    return ref.addSnapshotListener(EventListener<DocumentSnapshot> { documentSnapshot, firestoreException ->
        if (firestoreException != null) {
            logError(ref.path, firestoreException)
        } else if (documentSnapshot != null) {
            // Every snapshot launches a separate coroutine, so handlers for successive snapshots
            // are not serialized here.
            GlobalScope.launch(getExceptionHandler(), block = {block(documentSnapshot)})
        } else {
            Log.w("Realtime", "documentSnapshot is null: " + ref.path)
        }
    })
}

private fun addQueryListener(query: Query, path: String, block: CoroutineScope.(QuerySnapshot) -> Unit): ListenerRegistration {
    // MetadataChanges.INCLUDE also runs the block for snapshots whose only change is metadata,
    // such as pending-write or cache state.
    return query.addSnapshotListener(MetadataChanges.INCLUDE, EventListener<QuerySnapshot> { querySnapshot, err ->
        if (err != null) {
            logError(path, err)
        } else if (querySnapshot != null) {
            GlobalScope.launch(getExceptionHandler(), block = {block(querySnapshot)})
        } else {
            Log.w("Realtime", "querySnapshot is null: $path")
        }
    })
}
