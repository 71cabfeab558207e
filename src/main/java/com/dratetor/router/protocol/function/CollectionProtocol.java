/*
 * Receives the CollectInfo error reports that other components build and send.
 */
package com.dratetor.router.protocol.function;

import com.dratetor.router.model.CollectInfo;

/** Takes the components' error reports. */
public interface CollectionProtocol {
    void networkError(CollectInfo info);
}
