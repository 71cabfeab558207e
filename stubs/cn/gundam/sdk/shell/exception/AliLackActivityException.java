/*
 * Stand-in for the UC game SDK (a sign-in and billing service, not served by any registry): thrown by a call made without an activity.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException(String message) {
        super(message);
    }
}
