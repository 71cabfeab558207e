/*
 * Kept at runtime and allowed only on methods, so registration code can read each method's id by
 * reflection.
 */
package cn.garretix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The engine's id of a bound method; methods without it are not registered.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodId {
    String value();
}
