/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry): the SDK's log level given to initSdk.
 */
package cn.gundam.sdk.shell.open;

public enum UCLogLevel {
    DEBUG
}
