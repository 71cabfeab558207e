/*
 * Stand-in for the device's OAID service (the mobile security alliance's device-id SDK): the
 * answer's listener.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
