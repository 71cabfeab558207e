/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry).
 * Skeleton until issue 10 lands.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
