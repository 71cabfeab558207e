/*
 * Adds no members; its constructor only forwards cdata and ref to RefBase.
 */
package cn.garretix;

/**
 * Native camera frame handed to FunctorOfVoidFromInputFrame.
 */
public class InputFrame extends RefBase {
    protected InputFrame(long cdata, RefBase ref) { super(cdata, ref); }
}
