/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry).
 * Skeleton until issue 10 lands.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException(String message) {
        super(message);
    }
}
