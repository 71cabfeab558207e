/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry): the game's screen orientation given to initSdk.
 */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT, LANDSCAPE
}
