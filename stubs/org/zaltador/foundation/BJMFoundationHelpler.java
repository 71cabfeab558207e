/*
 * Stand-in for the game engine's foundation helper (a class of the Unity game, not rebuilt here):
 * it records each call the SDK makes on it, printing each one.
 */
package org.zaltador.foundation;

import java.util.ArrayList;
import java.util.List;

public class BJMFoundationHelpler {
    /** Every call, as "method|argument", oldest first. */
    public static final List<String> calls = new ArrayList<>();

    public static synchronized void doScreenCapture(boolean success) {
        calls.add("doScreenCapture|" + success);
        System.out.println("engine <- doScreenCapture " + success);
    }
}
