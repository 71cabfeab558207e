package com.obbedex.ft_logger;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131296261;

        private string() {
        }
    }
}
