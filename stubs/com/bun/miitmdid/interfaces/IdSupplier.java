/*
 * Stand-in for the device's OAID service (the mobile security alliance's device-id SDK): the ids
 * the device answers with.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
