// Stands for com.google.firebase.ktx.Firebase (firebase-common-ktx): the receiver of the Firebase.* entry points.
package com.google.firebase.ktx

object Firebase
