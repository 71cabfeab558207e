/*
 * Returns Object, so callers cast it to the React type themselves.
 */
package com.dratetor.router.protocol.function.react;

/** Gives the React Native host (a com.facebook.react.ReactInstanceManager). */
public interface ReactHelperProtocol {
    Object getReactInstanceManager();
}
