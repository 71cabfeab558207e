/*
 * Stand-in for a device-risk service (not served by any registry). Skeleton until issue 9 lands.
 */
package net.security.device.api;

public class SecurityDevice {
    public static SecurityDevice getInstance() {
        throw new UnsupportedOperationException("device-risk stand-in: issue 9");
    }

    public Session getSession() {
        throw new UnsupportedOperationException("device-risk stand-in: issue 9");
    }

    public static class Session {
        public String session;
    }
}
