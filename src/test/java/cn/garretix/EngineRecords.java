/*
 * Gives tests the lines the native engine recorded, and empties them on each call.
 */
package cn.garretix;

/** Reads what the engine stand-in (stubs/native/garretix) recorded, and clears it. */
public final class EngineRecords {
    public static native String[] take();
}
