/*
 * Stand-in for a device-risk service (not served by any registry): it makes the session on the
 * device, a random id joined to a digest of the device's build, once per run.
 */
package net.security.device.api;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class SecurityDevice {
    private static final SecurityDevice INSTANCE = new SecurityDevice();
    private Session session;

    public static SecurityDevice getInstance() {
        return INSTANCE;
    }

    public synchronized Session getSession() throws Exception {
        if (session == null) {
            String device = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(device.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(UUID.randomUUID().toString().replace("-", ""));
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            session = new Session(hex.toString());
        }
        return session;
    }

    public static class Session {
        public final String session;

        Session(String session) {
            this.session = session;
        }
    }
}
