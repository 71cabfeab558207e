package com.bravivia.push.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushReportUtil {
    private static final PushReportUtil INSTANCE = new PushReportUtil();

    public static PushReportUtil getInstance() {
        return INSTANCE;
    }

    /** The text's MD5 digest (UTF-8) as 32 lower-case hex digits. */
    public String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
