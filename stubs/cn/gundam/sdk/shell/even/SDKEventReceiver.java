/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry): the base of an object registered for the SDK's events.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
