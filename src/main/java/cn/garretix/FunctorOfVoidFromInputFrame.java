/*
 * Callback taking one InputFrame per invoke call and returning nothing.
 */
package cn.garretix;

public interface FunctorOfVoidFromInputFrame {
    void invoke(InputFrame inputFrame);
}
