// Stands for the com.google.firebase.firestore.ktx entry points: Firebase.firestore and DocumentSnapshot.toObject<T>().
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()

inline fun <reified T : Any> DocumentSnapshot.toObject(): T? = toObject(T::class.java)
