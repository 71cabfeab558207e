package cn.garretix;

/**
 * A 4x4 float matrix passed to and from RealTimeCoordinateTransform's native methods.
 */
public final class Matrix44F {
}
