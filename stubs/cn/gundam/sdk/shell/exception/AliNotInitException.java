/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry): thrown by a call made before initSdk.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException(String message) {
        super(message);
    }
}
