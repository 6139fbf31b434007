package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Cloud Firestore's ServerTimestamp annotation (Firestore is not served here): a
 * property marked with it that is null when an object is written is stored as the write time.
 * The targets leave Kotlin no choice but the backing field of a constructor property.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface ServerTimestamp {
}
