// Stands in for Firestore's com.google.firebase.firestore.PropertyName (Firestore is not served):
// names the document field that a Java field or getter maps to.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface PropertyName {
	String value();
}
