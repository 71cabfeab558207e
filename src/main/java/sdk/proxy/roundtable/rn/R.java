package sdk.proxy.roundtable.rn;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f090005;
    }

    public static final class xml {
        private xml() {
        }

        public static final int update_provider_paths = 0x7f0c000b;
    }
}
