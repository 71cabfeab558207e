/*
 * Kept at runtime and allowed only on classes and interfaces, so registration code can read the id
 * by reflection.
 */
package cn.garretix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The engine's id of a bound class, read by RefBase.registerType and registerCallback.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TypeId {
    String value();
}
