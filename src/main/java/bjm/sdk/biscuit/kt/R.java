package bjm.sdk.biscuit.kt;

/** Application-specific resources for bjm.sdk.biscuit.kt */
public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 2131296261;
    }

    public static final class style {
        private style() {}

        public static final int WxShareStyle = 2131362175;
    }

    public static final class xml {
        private xml() {}

        public static final int update_provider_paths = 2131492875;
    }
}
