/*
 * A shared singleton whose MD5 method passes the text to ToolHelper's string tool and returns that
 * result unchanged.
 */
package com.bravivia.push.util;

import com.dratetor.router.helper.ToolHelper;

public class PushReportUtil {
    private static final PushReportUtil INSTANCE = new PushReportUtil();

    public static PushReportUtil getInstance() {
        return INSTANCE;
    }

    /** The text's MD5 digest (UTF-8) as 32 lower-case hex digits. */
    public String MD5(String text) {
        return ToolHelper.stringTool().MD5(text);
    }
}
