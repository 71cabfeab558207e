/*
 * Untyped Object returns keep React Native types out of this interface's signatures.
 */
package com.dratetor.router.protocol.function.react;

/** A component that brings a React Native package (its modules) to the RN host. */
public interface ReactBundleProtocol {
    Object getReactPackage();

    String moduleName();

    String bundleName();
}
