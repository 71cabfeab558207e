/*
 * Stand-in for React Native (the host framework of the RN layer, whose maps need Android-only
 * native libraries that no JVM here loads): only the members this project calls, plus what the host
 * does for them (building modules from packages, the current activity, events emitted to JS).
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lacks the isBlockingSynchronousMethod element of React Native's ReactMethod.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
