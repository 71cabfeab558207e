/*
 * Immutable, so a new login replaces the object; empty strings in both fields mean no account.
 */
package com.dratetor.router.model;

/** The account of the last channel login. */
public class AccountInfo {
    private final String passport;
    private final String uid;

    public AccountInfo(String passport, String uid) {
        this.passport = passport;
        this.uid = uid;
    }

    public String getPassport() { return passport; }
    public String getUid() { return uid; }
}
