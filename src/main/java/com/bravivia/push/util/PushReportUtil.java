package com.bravivia.push.util;

public class PushReportUtil {
    private static final PushReportUtil INSTANCE = new PushReportUtil();

    public static PushReportUtil getInstance() {
        return INSTANCE;
    }

    public String MD5(String text) {
        throw new UnsupportedOperationException("push sign: issue 11");
    }
}
